/*
 * Applies a batch of block changes from the network to both world layers, only while the game
 * screen is shown, between CommandQueue.undoAll and CommandQueue.executeAll. Each change names a
 * cell, followed by one record for the background and then one for the foreground. Each record may
 * replace the layer's block before that block reads its own trailing data.
 */
package com.rennevio.multiworlds.message.block

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground

class BlocksChangeMessage : MessageHandler(MessageID.MSG_BLOCKS_CHANGE) {
    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        CommandQueue.undoAll()
        val world = WorldProvider.get()
        val foreground = world.resource<Foreground>()
        val background = world.resource<Background>()
        // This is the number of cells. For example, 2 means two cells, each followed by two layer
        // records.
        val blockChanges = message.readShort().toInt()
        repeat(blockChanges) {
            val x = message.readShort().toInt()
            val y = message.readShort().toInt()
            // The sender must write the background record first, in the same order.
            for (layer in arrayOf(background, foreground)) {
                val blockId: Short = message.readShort()
                val blockData = ItemData[blockId] as BlockType
                // Normal placement carries no byte on the wire, and every other placement reads
                // one extra byte.
                val blockPlacement = when (blockData.placement) {
                    BlockPlacement.Normal -> 0.toByte()
                    else -> message.readByte()
                }
                // Id 0 on a cell that is not an origin is left as it is, and no block data is read
                // for this record.
                if (blockId == 0.toShort() && !layer.isOrigin(x, y)) continue
                if (layer.getBlock(x, y).id != blockId || !layer.isOrigin(x, y))
                    layer.replace(x, y, blockId, blockPlacement)
                // This consumes the block's own fields, and skipping it would misalign every later
                // record.
                layer.getBlock(x, y).read(message, GridPoint2(x, y))
            }
        }
        CommandQueue.executeAll()
    }
}
