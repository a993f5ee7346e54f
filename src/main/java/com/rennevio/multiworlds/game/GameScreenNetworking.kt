package com.rennevio.multiworlds.game

import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.RespawnCommand
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.health.DeathEvent
import com.rennevio.multiworlds.event.network.DisconnectEvent
import com.rennevio.multiworlds.gui.view.DisconnectPopUp
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * A class for the game screen to handle network messages.
 *
 * @property assets The game's assets.
 * @param events The game's event queues.
 * @property player The client's player instance.
 */
class GameScreenNetworking(
    val assets: Assets,
    events: Events,
    private val player: Player,
) {
    /**
     * Attached once in init, so both loops in sendMessages read from the same two listeners on
     * every call.
     */
    private val deathEvents: EventListener<DeathEvent>
    private val disconnectEvents: EventListener<DisconnectEvent>

    /**
     * Creates a new GameScreenNetworking instance.
     *
     * @param assets The game's assets.
     * @param events The game's event queues.
     * @param player The client's player instance.
     */
    init {
        // Each queue is created if nothing has registered it yet, so these listeners and any
        // sender share the one queue stored in the map.
        deathEvents = events.listen()
        disconnectEvents = events.listen()
    }

    /**
     * Sends the network messages from the client to the server.
     *
     * @param world The game's world.
     */
    fun sendMessages(world: World) {
        // Deaths of other entities are drained and ignored. Each death of this client's player
        // queues one RespawnCommand.
        for ((entity) in deathEvents) {
            if (entity == player) {
                CommandQueue.add(RespawnCommand(world, player))
            }
        }
        for (event in disconnectEvents) {
            // The pop-up is set only while the current screen is a GameScreen; otherwise the event
            // is consumed with no effect.
            val screen = GameProvider.get().screen
            if (screen is GameScreen) {
                screen.currentGui = DisconnectPopUp(assets)
            }
        }
    }
}
