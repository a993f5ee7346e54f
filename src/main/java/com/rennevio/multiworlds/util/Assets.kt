/*
 * Bundles the game's sprite, skin, settings, audio and particle services into one resource value
 * and forwards sprite, sound and music lookups to the managers that own them.
 */
package com.rennevio.multiworlds.util

import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.util.manager.ParticleManager
import com.rennevio.multiworlds.util.manager.SettingsManager
import com.rennevio.multiworlds.util.manager.SpriteManager

data class Assets(
        val sprites: SpriteManager,
        val skin: Skin,
        val profanityFilter: ProfanityFilter,
        val settings: SettingsManager,
        val audioManager: AudioManager,
        val particleManager: ParticleManager,
) : Resource {
    fun getSprite(name: String): TextureRegion {
        return sprites.getSprite(name)
    }
    fun getSound(name: String): Sound {
        return audioManager.getSound(name)
    }
    /**
     * The short id is widened into an index in the order AudioManager loaded its sounds, so it
     * only has meaning after that load.
     */
    fun getSound(id: Short): Sound {
        return audioManager.getSound(id.toInt())
    }
    fun getMusic(name: String): Music {
        return audioManager.getMusic( name)
    }
}
