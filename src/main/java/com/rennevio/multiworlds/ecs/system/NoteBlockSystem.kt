package com.rennevio.multiworlds.ecs.system

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.block.music.RestBlock
import com.rennevio.multiworlds.block.music.RestBlockType
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.event.block.PlayNoteEvent
import com.rennevio.multiworlds.world.layer.Foreground

// Notes still sounding; time is how long each has played so far.
private class PlayingNotes : Resource {
    val notes = mutableListOf<PlayNoteEvent>()
}

/**
 * Carries a melody on: once a played rest or note block's duration has passed, the next RestBlock
 * along (dx, dy) bounces and plays, and so on until the row of blocks ends.
 */
fun World.noteBlockSystem() {
    val playing = getResource<PlayingNotes>() ?: PlayingNotes().also { addResource(it) }
    for (event in listen<PlayNoteEvent>()) {
        playing.notes.add(event)
    }

    val foreground = resource<Foreground>()
    val notes = playing.notes.map { it.copy(time = it.time + Gdx.graphics.deltaTime) }
    playing.notes.clear()

    for (note in notes) {
        val duration = (ItemData.get(note.blockId) as? RestBlockType)?.duration ?: 0f
        if (note.time < duration) {
            playing.notes.add(note)
            continue
        }

        val x = note.blockX + note.dx
        val y = note.blockY + note.dy
        if (foreground.isOutside(x, y)) continue
        val next = foreground.getBlock(x, y)
        if (next is RestBlock) {
            // Bounces like a block the player hit from the same side; the event comes back here
            // next frame and continues the melody.
            next.bounce(3f * note.dx, 3f * note.dy)
            events.send(PlayNoteEvent(x, y, next.id, note.dx, note.dy))
        }
    }
}
