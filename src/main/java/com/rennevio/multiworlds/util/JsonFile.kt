package com.rennevio.multiworlds.util

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue

object JsonFile {
    @JvmStatic
    fun load(filePath: String?): JsonValue? {
        // Parses a file from internal storage. A read or parse failure throws rather than
        // returning null.
        return JsonReader().parse(Gdx.files.internal(filePath))
    }
}
