/*
 * Builds a remote player from a join message and registers them in the local world. execute
 * forwards to readMessage only while the game screen is active. readMessage can also be called
 * directly with its own Events, and it returns the new Player. The layout is fixed: ID, name, x,
 * y, skin byte, rank byte, then clothes data and status effect data, each read by its own reader.
 */
package com.rennevio.multiworlds.message.player

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/** Adds Player to Local World based on Server Data */
class PlayerJoinMessage : MessageHandler(MessageID.MSG_PLAYER_JOIN) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        // The returned Player is not needed here.
        readMessage(events!!, message)
    }

    companion object {
        /** Adds New Player based on message */
        @JvmStatic
        fun readMessage(events: Events, message: Message) : Player {
            val playerID = message.readInt()
            val playerName = message.readString()
            val x = message.readFloat()
            val y = message.readFloat()
            val skinColor = message.readByte()
            val rank = message.readByte()
            val world = WorldProvider.get()
            // The player is created at the sent position. Assets must already be loaded, since
            // they are unwrapped with !!.
            val player = Player(GameProvider.get().assets!!, events, playerID, playerName, rank.toInt(), x, y)

            player.view.model.skinColor = skinColor.toInt()
            // Clothes are read before status effects because both read the remaining message bytes
            // in sequence.
            player.clothes.read(message)
            player.components.firstNotNullOf { it as? StatusEffects }.read(message)
            // The interpolation starts at the spawn position. PositionMessage later updates this
            // same component.
            player.add(InterpolationComp(x, y))

            // The player is indexed by ID in PlayerList, which other handlers use for lookup, and
            // is also attached under world.root.
            world.resource<PlayerList>().add(playerID, player)
            world.root.addChild(player)
            return player
        }
    }

}
