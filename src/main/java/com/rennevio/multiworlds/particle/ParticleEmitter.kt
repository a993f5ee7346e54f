/*
 * Turns gameplay events into particles. The constructor subscribes to six event queues, creating
 * any queue not yet registered. Each emitParticles call iterates every listener, converts block
 * coordinates to pixel positions, and asks the ParticleManager for dust, checkpoint, note or slash
 * particles. Note events also read the world's Foreground resource.
 */
package com.rennevio.multiworlds.particle

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.music.NoteBlock
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.event.block.CheckpointActivateEvent
import com.rennevio.multiworlds.event.block.PlaceBlockEvent
import com.rennevio.multiworlds.event.block.PlayNoteEvent
import com.rennevio.multiworlds.event.block.PunchBlockEvent
import com.rennevio.multiworlds.event.entity.EntityDespawnEvent
import com.rennevio.multiworlds.event.player.ToolSlashEvent
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.ParticleManager
import com.rennevio.multiworlds.world.layer.Foreground
import kotlin.random.Random

class ParticleEmitter(private val world: World, events: Events) {
    // Event listeners
    private val punchBlockEvents: EventListener<PunchBlockEvent>
    private val placeBlockEvents: EventListener<PlaceBlockEvent>
    private val entityDespawnEvents: EventListener<EntityDespawnEvent>
    private val checkpointActivateEvents: EventListener<CheckpointActivateEvent>
    private val toolSlashEvents: EventListener<ToolSlashEvent>
    private val playNoteEvents: EventListener<PlayNoteEvent>

    /**
     * Each queue is created if absent so listen() always has a queue to attach to, and later
     * lookups of the same event class find this same queue.
     */
    init {
        if (!events.queues.containsKey(PunchBlockEvent::class.java)) {
            events.queues[PunchBlockEvent::class.java] = EventQueue()
        }
        // The map is keyed by event class, so the cast restores the element type that matches the
        // key.
        this.punchBlockEvents = (events.queues[PunchBlockEvent::class.java] as EventQueue<PunchBlockEvent>).listen()

        if (!events.queues.containsKey(PlaceBlockEvent::class.java)) {
            events.queues[PlaceBlockEvent::class.java] = EventQueue()
        }
        this.placeBlockEvents = (events.queues[PlaceBlockEvent::class.java] as EventQueue<PlaceBlockEvent>).listen()

        if (!events.queues.containsKey(EntityDespawnEvent::class.java)) {
            events.queues[EntityDespawnEvent::class.java] = EventQueue()
        }
        this.entityDespawnEvents = (events.queues[EntityDespawnEvent::class.java] as EventQueue<EntityDespawnEvent>).listen()

        if (!events.queues.containsKey(CheckpointActivateEvent::class.java)) {
            events.queues[CheckpointActivateEvent::class.java] = EventQueue()
        }
        this.checkpointActivateEvents = (events.queues[CheckpointActivateEvent::class.java] as EventQueue<CheckpointActivateEvent>).listen()

        if (!events.queues.containsKey(ToolSlashEvent::class.java)) {
            events.queues[ToolSlashEvent::class.java] = EventQueue()
        }
        this.toolSlashEvents = (events.queues[ToolSlashEvent::class.java] as EventQueue<ToolSlashEvent>).listen()

        if (!events.queues.containsKey(PlayNoteEvent::class.java)) {
            events.queues[PlayNoteEvent::class.java] = EventQueue()
        }
        this.playNoteEvents = (events.queues[PlayNoteEvent::class.java] as EventQueue<PlayNoteEvent>).listen()
    }

    /**
     * Each loop handles one event type. The block order here sets the order in which particles are
     * created within a call.
     */
    fun emitParticles(particles: ParticleManager) {
        // Dust from punching blocks
        for (punchBlockEvent in this.punchBlockEvents) {
            // Block coordinates count 16-pixel tiles. A random offset in [0, 16) on each axis
            // scatters dust inside the tile, so block (3, 5) gives x in [48, 64) and y in [80,
            // 96).
            val position = Vector2(
                punchBlockEvent.blockX * 16f + Random.nextFloat() * 16f,
                punchBlockEvent.blockY * 16f + Random.nextFloat() * 16f
            )
            particles.createDust(position)
        }

        // Dust from placing blocks
        for (placeBlockEvent in this.placeBlockEvents) {
            val position = Vector2(
                placeBlockEvent.blockX * 16f + Random.nextFloat() * 16f,
                placeBlockEvent.blockY * 16f + Random.nextFloat() * 16f
            )
            particles.createDust(position)
        }

        // Dust from entities despawning
        for (entityDespawnEvent in this.entityDespawnEvents) {
            // Despawn events already carry pixel coordinates, so no tile scaling or jitter is
            // applied.
            particles.createDust(Vector2(entityDespawnEvent.x, entityDespawnEvent.y))
        }

        // Checkpoints activating
        for (checkpointActivateEvent in this.checkpointActivateEvents) {
            // The effect sits two tiles left of the block's corner, so block (10, 2) gives (128,
            // 32).
            particles.createCheckpoint(Vector2(checkpointActivateEvent.blockX * 16f - 32f, checkpointActivateEvent.blockY * 16f))
        }

        // Notes
        for (playNoteEvent in this.playNoteEvents) {
            // The Foreground is looked up per event. A note only appears if the block at that spot
            // is a NoteBlock when the event is processed.
            val foreground = this.world.resources[Foreground::class.java] as Foreground

            if (foreground.getBlock(playNoteEvent.blockX, playNoteEvent.blockY) is NoteBlock) {
                // The note is placed 4 pixels right of the tile's left edge, so block (2, 3) gives
                // (36, 48).
                particles.createNote(
                    Vector2(
                        playNoteEvent.blockX * 16f + 4f,
                        playNoteEvent.blockY * 16f
                    )
                )
            }
        }

        // Tool slash
        for (slashEvent in this.toolSlashEvents) {
            // The second argument is true when the player is not facing right.
            particles.createSlash(Vector2(slashEvent.playerX, slashEvent.playerY), !slashEvent.facingRight)
        }
    }
}
