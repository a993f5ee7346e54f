/*
 * Moves the local player's active checkpoint to a cell sent by the server, only on the game
 * screen, between CommandQueue.undoAll and executeAll. An existing CheckpointComp is first used to
 * deactivate its old block, and then every CheckpointComp is removed. A new component for the sent
 * cell is added after that, and its block is activated.
 */
package com.rennevio.multiworlds.message.block

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.checkpoint.Checkpoint
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.entity.player.CheckpointComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

class CheckpointMessage : MessageHandler(MessageID.MSG_CHECKPOINT) {
    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        CommandQueue.undoAll()
        val world = WorldProvider.get()
        val player = PlayerProvider.get()
        val foreground = world.resource<Foreground>()

        if (player.components.any { it is CheckpointComp }) {
            val comp = player.components.filterIsInstance<CheckpointComp>().first()
            val (x, y) = comp

            // This check matters when the old cell now holds a different block, where the cast
            // would throw.
            if (foreground.getBlock(x, y) is Checkpoint) {
                val oldCheckpoint = foreground.getBlock(x, y) as Checkpoint
                oldCheckpoint.setActive(events!!, GridPoint2(x, y), false)
            }

            player.components.removeAll { it is CheckpointComp }
        }
        val blockX = message.readShort().toInt()
        val blockY = message.readShort().toInt()
        player.add(CheckpointComp(blockX, blockY))
        // Example: an old checkpoint at (3,4) and a new one at (10,2) deactivates (3,4) and then
        // activates (10,2). If both are the same cell, it is deactivated and then reactivated. A
        // block here that is not a Checkpoint throws.
        val checkpoint = foreground.getBlock(blockX, blockY) as Checkpoint
        checkpoint.setActive(events!!, GridPoint2(blockX, blockY), true)

        CommandQueue.executeAll()
    }
}
