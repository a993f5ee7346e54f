/*
 * Wraps a BlockType and forwards most of its properties to it, adding a per-block placement byte.
 * The placement chooses the mirrored shape and, for MirrorHorizontal blocks, the sprite frame.
 * Other blocks animate from one shared start time. render and renderOverlay cut the frame out of
 * the sprite and pass it to the type's updateData. The open hooks do nothing or return defaults,
 * and subclasses override them.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.collision.BlockCollisionCheck
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.BlockLayer

open class Block(val type: BlockType) {
    /**
     * A value of 1 selects the mirrored shape; for MirrorHorizontal blocks it is also the frame
     * index.
     */
    var placement: Byte = 0

    open val shape: BlockShape
        get() {
            return if (placement == 1.toByte()) {
                // Throws if the type has no mirror shape while placement is 1.
                type.shape.mirror!!
            } else type.shape
        }

    val id: Short
        get() = type.id

    val spritePath: String?
        get() = type.spritePath

    val placementKind: BlockPlacement
        get() = type.placement

    val frameDelta: GridPoint2
        get() = type.frameDelta

    open val light: List<Float>
        get() = type.light

    val transparency: Float
        get() = type.transparency

    val maxHealth: Int
        get() = type.health

    val destroySound: String?
        get() = type.destroySound

    val walkSound: String?
        get() = type.walkSound

    open val collision: BlockCollisionCheck
        get() = type.collision

    open fun checkCollision(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
        return collision.check(player, blockPos, pos, scale, vel)
    }

    open fun collisionEvent(events: Events, entity: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
        return type.collisionEvent.collisionCheck(events, entity, blockPos, pos, scale, vel)
    }

    /**
     * Example for animated blocks: frameLength 100, frames 4 and 1050 ms since start give 10 % 4 =
     * 2.
     */
    open fun getFrame(): Int {
        return if (placementKind == BlockPlacement.MirrorHorizontal) {
            placement.toInt()
        } else ((System.currentTimeMillis() - start) / type.frameLength).toInt() % type.frames
    }

    /**
     * The frame region starts at frameDelta times the frame index and runs to the sprite's right
     * edge. For example, frameDelta.x 16 and frame 2 give startX 32 and width regionWidth - 32.
     * The height stays the full region height even when startY is not zero.
     */
    open fun render(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int, dx: Float = 0f, dy: Float = 0f) {
        if (spritePath != null) {
            val sprite: TextureRegion = assets.getSprite(spritePath!!)
            val startX: Int = frameDelta.x * getFrame()
            val startY: Int = frameDelta.y * getFrame()
            val frame = TextureRegion(sprite, startX, startY, sprite.getRegionWidth() - startX, sprite.getRegionHeight())
            type.updateData.render(batch, frame, layer, x, y, dx, dy)
        }
    }

    open fun read(message: Message, pos: GridPoint2) {}

    /**
     * By default there is no hand-use action, so null is returned and canUse stays false.
     */
    open fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        return null
    }

    open val canUse: Boolean
        get() = false

    open fun onInteraction(events: Events, player: Player?, pos: GridPoint2, type: BlockInteractionID, message: Message) {}

    /**
     * For MirrorHorizontal blocks the layer's placement at (x, y) is added to the frame index on
     * the x axis only. Since getFrame returns this block's placement there, placement 1, layer
     * placement 1 and frameDelta.x 16 give startX 32. The draw offsets are always 0.
     */
    open fun renderOverlay(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int) {
        if (spritePath != null) {
            val sprite: TextureRegion = assets.getSprite(spritePath!!)
            val delta: Byte = if (placementKind == BlockPlacement.MirrorHorizontal) layer.getPlacement(x, y) else 0
            //noinspection SuspiciousNameCombination
            val startX: Int = frameDelta.x * (getFrame() + delta)
            val startY: Int = frameDelta.y * getFrame()
            val frame = TextureRegion(sprite, startX, startY, sprite.getRegionWidth() - startX, sprite.getRegionHeight())
            type.updateData.renderOverlay(batch, frame, layer, x, y, 0f, 0f)
        }
    }

    open fun onCreate(pos: GridPoint2) {}

    open fun onDestroy(pos: GridPoint2) {}

    open fun onMainPlayerEnter(pos: GridPoint2) {}

    open fun onMainPlayerLeave(pos: GridPoint2) {}

    open val canEdit: Boolean
        get() = false

    /**
     * Set once when the class loads and shared by every block, so blocks with the same frameLength
     * and frames stay in step.
     */
    companion object {
        // reference time for frame animation
        @JvmStatic
        protected var start: Long = System.currentTimeMillis()
    }

}
