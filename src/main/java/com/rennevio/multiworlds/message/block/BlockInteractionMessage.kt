/*
 * Applies a block interaction sent over the network, but only while the game screen is shown. It
 * reads the acting player's id, the cell and the interaction kind, then finds that player and the
 * foreground block at the cell. The block gets the rest of the message through onInteraction, and
 * all of this runs between CommandQueue.undoAll and CommandQueue.executeAll.
 */
package com.rennevio.multiworlds.message.block

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

class BlockInteractionMessage : MessageHandler(MessageID.MSG_BLOCK_INTERACTION) {
    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        CommandQueue.undoAll()
        val playerID = message.readInt()
        val blockPosX = message.readShort().toInt()
        val blockPosY = message.readShort().toInt()
        // The short is an index into BlockInteractionID.values(), so 2 picks the third constant.
        // An index outside the range throws.
        val type = BlockInteractionID.values()[message.readShort().toInt()]
        val world = WorldProvider.get()
        val player = world.resource<PlayerList>().get(playerID)
        val foreground = world.resource<Foreground>()
        val block = foreground.getBlock(blockPosX, blockPosY)
        // The block reads any further fields from message, so its reads must follow these four
        // fields.
        block.onInteraction(events!!, player, GridPoint2(blockPosX, blockPosY), type, message)
        CommandQueue.executeAll()
    }
}
