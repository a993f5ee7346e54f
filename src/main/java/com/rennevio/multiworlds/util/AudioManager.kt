/*
 * Loads named sound effects listed in a YAML file and keeps them both by name and by load
 * position. Music streams are opened on first request and cached by path.
 */
package com.rennevio.multiworlds.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.audio.Sound
import org.yaml.snakeyaml.Yaml

class AudioManager {
    private val sounds: HashMap<String, Sound> = HashMap()
    private val idToSound: MutableList<Sound> = ArrayList()
    private val music: HashMap<String, Music> = HashMap()

    fun load(fileName: String) {
        // map of name of sound to filename
        val fileContent = Gdx.files.internal(fileName).readString()
        val yaml = Yaml()
        val soundList = yaml.load<Map<String, String>>(fileContent)
        idToSound.clear()
        // Each entry's position in the map's iteration becomes its numeric id for getSound(Int).
        for ((sound, file) in soundList.entries) {
            val newSound = Gdx.audio.newSound(Gdx.files.internal("defaultPack/sounds/" + file))
            sounds[sound] = newSound
            idToSound.add(newSound)
        }
    }

    fun getSound(path: String): Sound {
        // Unknown names fall back to the first loaded sound; if nothing has been loaded, this
        // throws.
        return sounds[path] ?: idToSound[0]
    }

    fun getMusic(path: String): Music {
        return music.getOrPut(path, { Gdx.audio.newMusic(Gdx.files.internal(path)) })
    }

    fun getSound(id: Int): Sound {
        return idToSound[id]
    }
}
