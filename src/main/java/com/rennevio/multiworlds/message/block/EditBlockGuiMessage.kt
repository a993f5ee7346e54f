/*
 * Opens a block's edit GUI when the server asks, using the block at the sent cell, and does
 * nothing off the game screen. Unlike the other handlers here, it never calls CommandQueue.
 */
package com.rennevio.multiworlds.message.block

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground

class EditBlockGuiMessage : MessageHandler(MessageID.MSG_EDIT_BLOCK_GUI) {
    override fun execute(message: Message) {
        val screen = GameProvider.get().screen as? GameScreen ?: return
        val blockPosX = message.readShort().toInt()
        val blockPosY = message.readShort().toInt()
        val blockID = message.readShort()

        val world = WorldProvider.get()
        // The block id picks the layer, so foreground blocks are looked up in Foreground and all
        // others in Background.
        val layer = when {
            ItemData.getBlock(blockID).isForeground -> world.resource<Foreground>()
            else -> world.resource<Background>()
        }
        // If the cell now holds a different block, the request is dropped and the rest of the
        // message stays unread.
        if (layer.getBlock(blockPosX, blockPosY).id != blockID) return

        val block = layer.getBlock(blockPosX, blockPosY) as InteractableBlock
        // The block builds its GUI from the remaining message, and the new GUI replaces whatever
        // was current.
        screen.currentGui = block.createEditGui(world, message, GridPoint2(blockPosX, blockPosY))
    }
}
