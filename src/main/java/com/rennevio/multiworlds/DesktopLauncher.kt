package com.rennevio.multiworlds

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.rennevio.multiworlds.tools.ItemIconGenerator

/**
 * Opens the game in a desktop window. The working directory must be assets/, where internal and
 * local files both resolve. An argument names the item icon files to write once item data has
 * loaded.
 */
fun main(args: Array<String>) {
    ItemIconGenerator.output = args.firstOrNull()
    Lwjgl3Application(RenneVio(), Lwjgl3ApplicationConfiguration().apply {
        setTitle("Multiworlds")
        setWindowedMode(1280, 720)
    })
}
