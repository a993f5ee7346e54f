package com.rennevio.multiworlds.util.manager

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.I18NBundle
import java.util.Locale

/**
 * Singleton holding the UI texts of one language, read from i18n/strings_<language>.properties.
 * initialize must run before getInstance.
 */
class LocalizationManager private constructor(language: String) {
    private val bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"), Locale(language))

    // A key missing from the file throws.
    fun getText(key: String): String {
        return bundle.get(key)
    }

    companion object {
        private var current: LocalizationManager? = null

        @JvmStatic
        fun initialize(language: String) {
            current = LocalizationManager(language)
        }

        @JvmStatic
        fun getInstance(): LocalizationManager {
            return current!!
        }
    }
}
