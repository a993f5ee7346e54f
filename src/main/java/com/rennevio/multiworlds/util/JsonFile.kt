package com.rennevio.multiworlds.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue

object JsonFile {
    @JvmStatic
    fun load(filePath: String?): JsonValue? {
        // Parses a file from internal storage. A missing file gives null, so callers can skip
        // it; a file that can't be read or parsed still throws.
        val file = Gdx.files.internal(filePath)
        return if (file.exists()) JsonReader().parse(file) else null
    }
}
