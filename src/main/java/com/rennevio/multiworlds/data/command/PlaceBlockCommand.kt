/*
 * Places a block for one player at a tile, can send that placement to the server, and can reverse
 * it. execute checks the inventory, the world bounds, overlap with players and the block type's
 * canPlace rule before writing to a layer, taking one item and sending a PlaceBlockEvent. send
 * writes the tile, block id and placement through the Client, and read replays the placement with
 * force when the reply byte is 1. undo removes the block and gives the item back, but only after a
 * successful placement.
 */
package com.rennevio.multiworlds.data.command

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.CollisionComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.block.PlaceBlockEvent
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.Foreground

class PlaceBlockCommand(private val world: World, private val placerID: Int, private val blockX: Int, private val blockY: Int, private val blockId: Short, private val placement: Byte) : Command {
    /**
     * Set by each successful placement and cleared by undo, so a second undo without a new
     * placement does nothing.
     */
    private var didPlace: Boolean = false

    override fun execute(): Boolean {
        return this.execute(false)
    }

    /**
     * Keeps the PlaceBlockEvent to one per command, even when execute succeeds twice, such as a
     * local attempt followed by a forced replay from read.
     */
    private var createdEvent: Boolean = false

    /**
     * force skips the overlap test and canPlace, but the inventory and bounds checks still apply.
     */
    fun execute(force: Boolean): Boolean {
        val events: Events = world.resources.get(Events::class.java) as Events
        val background: Background = world.resources.get(Background::class.java) as Background
        val foreground: Foreground = world.resources.get(Foreground::class.java) as Foreground
        val playerList: PlayerList = world.resources.get(PlayerList::class.java) as PlayerList

        // Throws if placerID is not in the player list.
        val player: Player = playerList.get(this.placerID)!!

        // A player without an inventory may place any block id.
        if (player.hasInventory()) {
            if (!player.inventory!!.hasItem(Item(this.blockId))) {
                return false
            }
        }

        if (foreground.isOutside(this.blockX, this.blockY)) {
            return false
        }

        val type: BlockType = ItemData.get(this.blockId) as BlockType
        val layer: BlockLayer = if (type.isForeground) foreground else background

        // The overlap test below runs only for the local player's own placements.
        val isMainPlayer: Boolean = player === PlayerProvider.get()

        // A solid foreground block may not be placed where it would overlap a player
        if (!force && type.hasCollision && type.isForeground && isMainPlayer) {
            // Tiles are 16 units wide, so blockX 3 and blockY 2 give a 16 by 16 rectangle at (48,
            // 32).
            val blockCollision: RectangleCollisionComp = RectangleCollisionComp(Vector2(16.0f, 16.0f))
            val transform: TransformComp = TransformComp(this.blockX * 16.0f, this.blockY * 16.0f)

            for (player: Entity in world.resources.get(PlayerList::class.java) as PlayerList) {
                // first() throws if a listed player lacks a collision or transform component.
                val playerCollision: CollisionComp = player.components.filterIsInstance<CollisionComp>().first()
                val playerTransform: TransformComp = player.components.filterIsInstance<TransformComp>().first()

                if (blockCollision.checkCollision(transform, playerCollision, playerTransform)) {
                    return false
                }
            }
        }

        if (force || type.canPlace(world, player, blockX, blockY, placement)) {
            didPlace = true
            layer.place(blockX, blockY, blockId, placement)

            if (player.hasInventory()) {
                // Takes exactly one item for each placement.
                player.inventory!!.removeItem(Item(blockId), 1)
            }

            if (!createdEvent) {
                events.send(PlaceBlockEvent(this.blockX, this.blockY, this.blockId))
                createdEvent = true
            }
            return true
        }

        return false

    }

    override fun send() {
        val message: Message = Message(MessageID.MSG_PLACE_BLOCK)
        // The order here (x, y, id, placement) is the layout the receiving side must read back.
        message.writeShort(this.blockX)
        message.writeShort(this.blockY)
        message.writeShort(this.blockId)
        message.writeByte(this.placement)

        val client: Client = world.resources.get(Client::class.java) as Client
        client.send(message)
    }

    override fun read(message: Message) {
        // Any value other than 1 leaves the world unchanged.
        val allowed: Byte = message.readByte()
        if (allowed.toInt() == 1) {
            execute(true)
        }
    }

    override fun undo() {
        if (!didPlace) {
            return
        }
        didPlace = false

        val type: BlockType = ItemData.get(this.blockId) as BlockType
        val background: Background = world.resources.get(Background::class.java) as Background
        val foreground: Foreground = world.resources.get(Foreground::class.java) as Foreground
        val layer: BlockLayer = if (type.isForeground) foreground else background

        // The layer is picked from the block type again, so it matches the one execute wrote to.
        layer.destroy(this.blockX, this.blockY)

        val playerList: PlayerList = world.resources.get(PlayerList::class.java) as PlayerList
        // This looks the player up with player() rather than the get() call used in execute.
        val player: Player = playerList.player(this.placerID)

        if (player.hasInventory()) {
            player.inventory!!.addItem(Item(this.blockId), 1)
        }
    }
}
