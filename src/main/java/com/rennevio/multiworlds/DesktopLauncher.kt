package com.rennevio.multiworlds

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

/**
 * Opens the game in a desktop window. The working directory must be assets/, where internal and
 * local files both resolve.
 */
fun main() {
    Lwjgl3Application(RenneVio(), Lwjgl3ApplicationConfiguration().apply {
        setTitle("Multiworlds")
        setWindowedMode(1280, 720)
    })
}
