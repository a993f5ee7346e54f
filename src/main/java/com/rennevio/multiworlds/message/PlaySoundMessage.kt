/*
 * Plays a sound on server request: it reads the sound ID, volume and placement, takes the sound
 * from the world's Assets, then either plays it directly or passes it to playSoundAt.
 */
package com.rennevio.multiworlds.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.system.playSoundAt
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

class PlaySoundMessage : MessageHandler(MessageID.MSG_PLAY_SOUND) {

    override fun execute(message: Message) {

        // The fields must be read in this order: a short ID, then the volume, x, y and radius
        // floats.
        val soundId = message.readShort()
        val volume = message.readFloat()
        val x = message.readFloat()
        val y = message.readFloat()
        val radius = message.readFloat()

        val world = WorldProvider.get()

        val assets = world.resources.get(Assets::class.java) as Assets
        val sound = assets.getSound(soundId)

        // No position and no radius: play without spatial falloff
        if (x == 0f && y == 0f && radius == 0f)
            // Here the volume is scaled only by the settings value, so a volume of 0.5 with a
            // setting of 0.8 plays at 0.4.
            sound.play(volume * assets.settings.soundVolume)
        else
            playSoundAt(world, sound, x, y, volume, radius)
    }
}
