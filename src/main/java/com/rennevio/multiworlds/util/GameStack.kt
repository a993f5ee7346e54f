package com.rennevio.multiworlds.util

import com.badlogic.gdx.Game
import com.badlogic.gdx.Screen

/**
 * A Game whose screens form a stack; the top one is shown. Covered and removed screens are only
 * hidden, never disposed here: GameScreen disposes itself on hide, and a second dispose would
 * fail.
 */
abstract class GameStack : Game() {
    private val screens = ArrayList<Screen>()

    // Shows a new screen above the current one, which stays hidden until it comes back.
    fun pushScreen(screen: Screen) {
        screens.add(screen)
        super.setScreen(screen)
    }

    // Removes the top screen and shows the one below again.
    fun popScreen() {
        screens.removeAt(screens.lastIndex)
        super.setScreen(screens.last())
    }

    // Goes back to the first screen, the main menu, dropping every screen above it.
    fun popFirst() {
        while (screens.size > 1) screens.removeAt(screens.lastIndex)
        super.setScreen(screens.first())
    }

    // Replaces the top screen, so both setScreen(x) and screen = x swap the current screen.
    override fun setScreen(screen: Screen) {
        if (screens.isNotEmpty()) screens.removeAt(screens.lastIndex)
        screens.add(screen)
        super.setScreen(screen)
    }
}
