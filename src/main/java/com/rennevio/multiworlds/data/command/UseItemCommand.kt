/*
 * Performs one item use at a block cell as an undoable command. execute checks that the player
 * holds the item (when they have an inventory) and that the cell lies inside the foreground, then
 * hands off to the item type's onUse and keeps the Runnable it returns as the undo action. send
 * writes the request to the client, and read replays execute only when the reply's first byte is
 * zero.
 */
package com.rennevio.multiworlds.data.command

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.Foreground

class UseItemCommand(private val world: World, private val placerID: Int, private val blockX: Int, private val blockY: Int, private val itemId: Short) : Command {
    /**
     * Becomes false after the first execute that gets past both checks, even if onUse returned
     * null, so later calls pass false to onUse.
     */
    private var firstTime = true
    private var undo: Runnable? = null

    override fun execute(): Boolean {
        return execute(false)
    }

    fun execute(force: Boolean): Boolean {
        val playerList = world.resources[PlayerList::class.java] as PlayerList
        val player = playerList.player(placerID)

        /* Item must exist in inventory */
        if (player.hasInventory() && !player.inventory!!.hasItem(Item(itemId))) return false

        /* Position must be inside world boundary */
        val foreground = world.resources[Foreground::class.java] as Foreground
        if (foreground.isOutside(blockX, blockY)) return false

        /* Get block using the function provided and store undo operation */
        val itemType = ItemData[itemId]
        // Each call overwrites the stored action, so a later null result also drops the earlier
        // undo.
        undo = itemType.onUse(world, player, GridPoint2(blockX, blockY), firstTime)

        /* Successfully returned an undo operation */
        firstTime = false
        return undo != null
    }

    override fun send() {
        val msg = Message(MessageID.MSG_USE_ITEM).apply {
            // The order x, y, item id is the layout the receiving side has to read back.
            writeShort(blockX)
            writeShort(blockY)
            writeShort(itemId.toInt())
        }

        (world.resources[Client::class.java] as Client).send(msg)
    }

    override fun read(message: Message) {
        // A zero byte marks the use as accepted; any other value leaves the world unchanged.
        val isValid = message.readByte() == 0.toByte()

        if (isValid) execute(true)
    }

    override fun undo() {
        undo?.run()
    }
}
