/*
 * Describes one kind of placeable block. read() fills its properties from a network message in a
 * fixed field order, and empty strings or zero values leave the defaults in place. pack()
 * registers the block's sprite with the SpriteManager. canPlace() runs several checks in turn: the
 * layer check, a reach limit that applies only to the local player, the block's constraints and
 * block access. createBlock() makes the runtime Block instance for this type.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.collision.BlockCollisionCheck
import com.rennevio.multiworlds.data.item.collision.BlockCollisionEffect
import com.rennevio.multiworlds.data.item.collision.createBlockCollisionCheckFromJson
import com.rennevio.multiworlds.data.item.collision.createBlockCollisionCheckFromString
import com.rennevio.multiworlds.data.item.constraint.AllConstraint
import com.rennevio.multiworlds.data.item.constraint.Constraint
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.data.update.UpdateData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.hasBlockAccess

open class BlockType(id: Short, name: String) : ItemType(id, name) {
    var spritePath: String? = null
        private set

    /**
     * The default comes from the "empty" entry and is replaced in read() only when a non-empty
     * name arrives. The `!!` throws if that name is not registered.
     */
    var updateData: UpdateData.SingleUpdateData = UpdateData.get("empty")!!
        private set
    var collision: BlockCollisionCheck = createBlockCollisionCheckFromJson(null)
        private set
    var collisionEvent: BlockCollisionEffect = BlockCollisionEffect.fromString("")
        private set
    var shape: BlockShape = BlockShape.get("default")!!
        private set
    var placement: BlockPlacement = BlockPlacement.Normal
        private set
    var health: Int = 0
        private set
    var frames: Int = 1
        private set
    var frameLength: Int = 100
        private set
    /**
     * read() resets this from the shape width, and a non-zero pair read later in the message
     * overrides it.
     */
    var frameDelta: GridPoint2 = GridPoint2(16, 0)
        private set
    var buttonGroup: Int = 0
        private set

    /**
     * Holds three light channel values that read() overwrites in order. The list itself is public
     * and mutable.
     */
    val light: MutableList<Float> = mutableListOf(0f, 0f, 0f)

    var transparency: Float = 0f
        private set

    var hasCollision: Boolean = false
        private set

    var destroySound: String? = null
        private set
    var walkSound: String? = null
        private set

    var isForeground: Boolean = true
        private set

    var isSolid: Boolean = false
        private set

    /**
     * Queried by canPlace through satisfiesConstraints after the layer and reach checks pass.
     */
    private var constraints: Constraint = AllConstraint(arrayListOf())

    /**
     * Every read call advances the message, so the order of reads must match the sender's write
     * order exactly. Skipping or reordering a read shifts every field after it.
     */
    override fun read(message: Message) {
        super.read(message)

        health = message.readInt()
        message.readString().let {
            if (it != "") {
                shape = BlockShape.get(it)!!
            }
        }
        // This must run after the shape is known so that animation frames step by the shape's
        // width in 16-pixel tiles. For example, a width of 2 gives (32, 0).
        frameDelta = GridPoint2(shape.width * 16, 0)
        // The byte is an ordinal into BlockPlacement. A value outside the enum's range throws.
        placement = BlockPlacement.values()[message.readByte().toInt()]
        isForeground = message.readByte().toInt() == 1
        isSolid = message.readByte().toInt() == 1

        message.readString().let {
            collision = createBlockCollisionCheckFromString(it)
            // This is true only for the exact string "normal". Any other collision name leaves it
            // false.
            hasCollision = it == "normal"
        }
        message.readString().let {
            collisionEvent = BlockCollisionEffect.fromString(it)
        }

        spritePath = message.readString()
        if (spritePath == "") { spritePath = null }

        frames = message.readInt()
        frameLength = message.readInt()
        // Both ints are always consumed to keep the stream aligned. Only (0, 0) keeps the
        // shape-derived delta, while a pair such as (0, 8) replaces it.
        message.readInt().let { x ->
            message.readInt().let { y ->
                if ((x != 0) || (y != 0)) {
                    frameDelta = GridPoint2(x, y)
                }
            }
        }

        buttonGroup = message.readInt()

        message.readString().let {
            if (it != "") {
                updateData = UpdateData.get(it)!!
            }
        }

        for (i in 0 until 3) {
            light[i] = message.readFloat()
        }

        transparency = message.readFloat()

        destroySound = message.readString()
        if (destroySound == "") {
            destroySound = null
        }

        walkSound = message.readString()
        if (walkSound == "") {
            walkSound = null
        }
    }

    /**
     * Packs this block's own sprite before the base type's assets.
     */
    override fun pack(sm: SpriteManager) {
        sm.pack(spritePath)
        super.pack(sm)
    }

    open fun canPlace(world: World, player: Player, x: Int, y: Int, placement: Byte): Boolean {
        val onMainPlayer = player == PlayerProvider.get()
        val layer = if (isForeground) world.resource<Foreground>() else world.resource<Background>()
        if (!layer.canPlace(x, y, this.id, placement)) {
            return false
        }
        if (onMainPlayer) { // client check
            // Measures the distance from the player's center to the tile's center (tile * 16 + 8).
            // For tile (10, 0) the center is (168, 8). A distance over 128 pixels, which is eight
            // tiles, rejects the placement.
            if (player.center.sub(Vector2(x * 16f + 8f,
                            y * 16f + 8f)).len() > 128f) {
                return false
            }
        }
        if (!satisfiesConstraints(world, x, y)) {
            return false
        }
        // Placement 1 occupies the mirrored shape, as layer.canPlace checks above.
        return hasBlockAccess(world, player, x, y, if (placement == 1.toByte()) shape.mirror!! else shape)
    }

    private fun satisfiesConstraints(world: World, x: Int, y: Int): Boolean {
        return constraints.isSatisfied(world, x, y)
    }

    /**
     * Subclasses override this to return a specialised Block for their type.
     */
    open fun createBlock(): Block {
        return Block(this)
    }
}
