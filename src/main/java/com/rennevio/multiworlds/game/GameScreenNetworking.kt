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
import com.rennevio.multiworlds.util.event.EventQueue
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
        // Creates the DeathEvent queue if nothing has registered it yet, so this listener and any
        // sender share the one queue stored in the map.
        if (!events.queues.containsKey(DeathEvent::class.java))
            events.queues[DeathEvent::class.java] = EventQueue<DeathEvent>()
        // The cast is unchecked; the `!!` cannot fail because the key was inserted just above if
        // it was missing.
        val deathQueue = events.queues[DeathEvent::class.java]!! as EventQueue<DeathEvent>
        deathEvents = deathQueue.listen()
        // Same create-if-missing step as for DeathEvent, for the disconnect queue.
        if (!events.queues.containsKey(DisconnectEvent::class.java))
            events.queues[DisconnectEvent::class.java] = EventQueue<DisconnectEvent>()
        val disconnectQueue = events.queues[DisconnectEvent::class.java]!! as EventQueue<DisconnectEvent>
        disconnectEvents = disconnectQueue.listen()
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
