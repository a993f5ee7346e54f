/*
 * Turns gameplay events into positional sound effects and fades each effect by its distance from
 * listeners. audioSystem reads each event type from the world, picks a sound from Assets, and
 * calls playSoundAt. playSoundAt starts playback and spawns an entity that holds a SoundPlayerComp
 * and a TransformComp at the source point. soundListenerSystem then queries those entities every
 * frame: it mutes each one, ages it, destroys it after ten seconds, and restores its volume for
 * listeners within range. Block events multiply block coordinates by 16 to get world positions.
 */
package com.rennevio.multiworlds.ecs.system

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Sound
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.music.NoteBlock
import com.rennevio.multiworlds.block.music.NoteBlockType
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.sound.SoundListenerComp
import com.rennevio.multiworlds.ecs.component.sound.SoundPlayerComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.event.block.CheckpointActivateEvent
import com.rennevio.multiworlds.event.block.PlaceBlockEvent
import com.rennevio.multiworlds.event.block.PlayNoteEvent
import com.rennevio.multiworlds.event.block.PunchBlockEvent
import com.rennevio.multiworlds.event.health.BlockDamage
import com.rennevio.multiworlds.event.health.HealthChangeEvent
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.event.item.PickUpItemEvent
import com.rennevio.multiworlds.event.player.StepEvent
import com.rennevio.multiworlds.event.player.ToolSlashEvent
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground

fun World.soundListenerSystem() {
    val world = this
    val listenerFamily = EntityFamily()
    listenerFamily.types.add(SoundListenerComp::class.java)
    val listeners = world.query(listenerFamily)

    val soundFamily = EntityFamily()
    soundFamily.types.add(SoundPlayerComp::class.java)
    val sounds = world.query(soundFamily)

    // Mute every sound first; listeners in range restore the volume below.
    // Sounds are dropped after ten seconds.
    sounds.forEach {
        // firstNotNullOf throws if the component is absent, but the query family guarantees every
        // entity here has a SoundPlayerComp.
        val comp = it.components.firstNotNullOf { it as? SoundPlayerComp }
        comp.sound.setVolume(comp.id, 0f)
        // The timer adds frame delta time, so it counts the seconds this system has run since the
        // sound entity was created.
        comp.timer += Gdx.graphics.deltaTime

        if (comp.timer > 10f) {
            it.destroy()
        }
    }

    listeners.forEach {
        val listenerTransform = it.components.firstNotNullOf { it as? TransformComp }.position

        sounds.forEach {
            // A sound entity without a TransformComp is skipped, so it stays at the zero volume
            // set above.
            val soundTransform = it.components.firstNotNullOfOrNull { it as? TransformComp }?.position ?: return@forEach
            val comp = it.components.firstNotNullOf { it as? SoundPlayerComp }

            val dist = listenerTransform.cpy().sub(soundTransform).len()

            // Volume falls off linearly with distance, for example maxVolume 0.5, range 400 and
            // dist 100 give 0.5 * 300 / 400 = 0.375. At or beyond the range the result is zero or
            // less, so the mute stands. With several listeners in range, the last one iterated
            // sets the volume.
            val volume = comp.maxVolume * (comp.range - dist) / comp.range

            if (volume > 0) {
                comp.sound.setVolume(comp.id, volume)
            }
        }
    }
}

/**
 * Returns the id from Sound.play so callers can change the pitch of this playing instance. The
 * settings volume scales both the initial playback and the stored maximum, so distance fading
 * never exceeds the user setting.
 */
fun playSoundAt(world: World, sound: Sound, x: Float, y: Float, volume: Float = 1f, range: Float = 400f): Long {
    val assets = world.resources.get(Assets::class.java) as Assets
    val id = sound.play(volume * assets.settings.soundVolume)
    world.root.addChild(Entity().apply {
        add(SoundPlayerComp(sound, id, volume * assets.settings.soundVolume, range))
        add(TransformComp(x, y))
    })
    return id
}

fun World.audioSystem() {
    val world = this
    val assets = world.resources.get(Assets::class.java) as Assets

    for (event in world.listen<PunchBlockEvent>()) {
        (ItemData.get(event.blockId) as BlockType).destroySound?.let { name ->
            val sound = assets.getSound(name)
            val id = playSoundAt(world, sound, event.blockX * 16f, event.blockY * 16f)
            // The random pitch falls in [0.9, 1.1), which varies repeated destroy sounds slightly.
            sound.setPitch(id, 0.9f + Math.random().toFloat() * 0.2f)
        }
    }
    for (event in world.listen<PlaceBlockEvent>()) {
        val sound = assets.getSound("placeBlock")
        val id = playSoundAt(world, sound, event.blockX * 16f, event.blockY * 16f)
        // The pitch falls in [0.6, 1.4).
        sound.setPitch(id, 0.6f + Math.random().toFloat() * 0.8f)
    }
    for (event in world.listen<ToolSlashEvent>()) {
        val sound = assets.getSound("swoosh")
        val id = playSoundAt(world, sound, event.playerX, event.playerY, volume = 0.8f)
        sound.setPitch(id, 0.6f + Math.random().toFloat() * 0.8f)
    }
    for (event in world.listen<PickUpItemEvent>()) {
        val sound = assets.getSound("itemPop")
        val id = playSoundAt(world, sound, event.x, event.y, volume = 0.4f)
        sound.setPitch(id, 0.6f + Math.random().toFloat() * 0.8f)
    }
    for (event in world.listen<PlayNoteEvent>()) {
        if (ItemData.get(event.blockId) is NoteBlockType) {
            // There are 24 names spanning two octaves, and note.note must be an index from 0 to
            // 23, for example 1 gives the asset "noteCs4".
            val notes = arrayOf("C4", "Cs4", "D4", "Ds4", "E4", "F4", "Fs4", "G4", "Gs4", "A4", "As4", "B4", "C5", "Cs5", "D5", "Ds5", "E5", "F5", "Fs5", "G5", "Gs5", "A5", "As5", "B5")
            // The block is read from the Foreground of WorldProvider's world, not from the
            // receiver world.
            val note = (WorldProvider.get().resources.get(Foreground::class.java) as Foreground).getBlock(event.blockX, event.blockY)

            if (note is NoteBlock) {
                val sound = assets.getSound("note${notes[note.note]}")
                playSoundAt(world, sound, event.blockX * 16f, event.blockY * 16f, volume = 0.9f, range = 800f)
            }
        }
    }
    for (event in world.listen<StepEvent>()) {
        // Check the ground under the player from the centre outwards, stopping at the first non-empty block
        for (offsetX in intArrayOf(0, -8, 8, -15, 15)) {
            // Integer division maps a pixel to a tile, for example playerX 40 with offset -8 gives
            // 32 / 16 = tile 2. The value truncates toward zero for negative positions.
            val tileX = (event.playerX.toInt() + offsetX) / 16
            // Subtracting 4 pixels probes just below the player's feet.
            val tileY = (event.playerY.toInt() - 4) / 16

            val block = (WorldProvider.get().resources.get(Foreground::class.java) as Foreground)
                .getBlock(tileX, tileY)

            // Each probed block that has a walkSound plays it, so empty blocks probed before the
            // first solid one can also sound.
            block.walkSound?.let { name ->
                val sound = assets.getSound(name)
                val id = playSoundAt(world, sound, event.playerX, event.playerY, volume = 0.4f, range = 100f)
                sound.setPitch(id, 0.7f + Math.random().toFloat() * 0.6f)
            }

            if (block.id != 0.toShort()) {
                break
            }
        }
    }
    for (event in world.listen<CheckpointActivateEvent>()) {
        val sound = assets.getSound("checkpoint")
        playSoundAt(world, sound, event.blockX * 16f, event.blockY * 16f, volume = 0.8f)
    }

    for (event in world.listen<HealthChangeEvent>()) {
        // The entity that changed health must carry a TransformComp, otherwise firstNotNullOf
        // throws.
        val transform = event.entity.components.firstNotNullOf { it as? TransformComp }
        val cause = event.cause
        // Block damage plays lavaHit whatever the sign of the delta, while the other cause sounds
        // only when health drops.
        if (cause is BlockDamage) {
            val sound = assets.getSound("lavaHit")
            playSoundAt(world, sound, transform.x, transform.y, 0.9f)
        } else if (cause == OtherHealthChangeCause && event.delta < 0) {
            val sound = assets.getSound("hurt")
            playSoundAt(world, sound, transform.x, transform.y)
        }
    }
}
