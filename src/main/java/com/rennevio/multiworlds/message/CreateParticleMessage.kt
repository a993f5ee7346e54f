/*
 * Handles a server message that spawns a particle: it reads the particle ID and an x, y position,
 * then passes them to the particle manager held in the current world's Assets resource.
 */
package com.rennevio.multiworlds.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

class CreateParticleMessage : MessageHandler(MessageID.MSG_CREATE_PARTICLE) {

    override fun execute(message: Message) {

        // The payload is read in order: a short ID, then x, then y.
        val particleID = message.readShort()
        val x = message.readFloat()
        val y = message.readFloat()

        val world = WorldProvider.get()

        (world.resources.get(Assets::class.java) as Assets).also {

            it.particleManager.createParticle(particleID, x, y)

        }

    }

}
