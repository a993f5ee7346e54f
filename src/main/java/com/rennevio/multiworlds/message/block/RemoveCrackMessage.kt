/*
 * Clears a crack mark on one tile of the current world when a GameScreen is showing. The message
 * gives a tile position and a layer flag, and the flag picks the foreground or background layer.
 * Like the other block handlers, the change runs between CommandQueue.undoAll and executeAll.
 */
package com.rennevio.multiworlds.message.block

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground

class RemoveCrackMessage : MessageHandler(MessageID.MSG_REMOVE_CRACK) {

    override fun execute(message: Message) {
        val screen = GameProvider.get().screen
        if (screen !is GameScreen) return
        CommandQueue.undoAll()

        // Unlike the other block messages, no player ID comes first: reading starts with the short
        // x and y, then the flag byte.
        val x: Int = message.readShort().toInt()
        val y: Int = message.readShort().toInt()
        val foreground: Byte = message.readByte()
        val world: World = WorldProvider.get()
        val foregroundLayer = world.resource<Foreground>()
        val backgroundLayer = world.resource<Background>()


        (if (foreground.toInt() == 1) foregroundLayer else backgroundLayer).removeCrack(x,y)
        CommandQueue.executeAll()
    }

}
