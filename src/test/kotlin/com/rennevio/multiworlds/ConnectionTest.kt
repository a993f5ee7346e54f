/*
 * Checks the way into the game through the real window: registering, logging in with remember-me
 * and a file download, and joining a world, plus rejection of a wrong password and of a name
 * already taken. Each step goes through GameHarness, which clicks and types on the render thread
 * and polls screen changes with waitUntil. Each test ends back at the main menu, so the next one
 * starts from the same screen.
 */
package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.GameHarness.chatHas
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.logIn
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.register
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.gui.screens.ConnectionScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The way in, against the stand-in server: files, item data, accounts and a world. */
class ConnectionTest {
    /**
     * Up to six digits from nanoTime, e.g. 123456789012 % 1000000 gives "user789012". JUnit makes
     * a new instance per test by default, so each test registers its own name.
     */
    private val name = "user${System.nanoTime() % 1000000}"

    @Test
    fun `a new account registers, logs in, downloads the server files and joins a world`() {
        register(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.backToMenu()

        // An older local file version makes the server hand its files over. Remember me keeps the
        // password in the settings file, which only its owner may read, however a checkout left it.
        onGame { game.assets!!.settings.fileVersion = 0; game.assets!!.settings.rememberMe = true }
        // Opening the file to all readers first means the check below only passes if the game
        // itself narrows the permissions when it saves remember-me.
        Gdx.files.local("data/controls.json").file().setReadable(true, false)
        logIn(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        assertEquals(1, onGame { game.assets!!.settings.fileVersion })
        val readers = setOf(PosixFilePermission.GROUP_READ, PosixFilePermission.OTHERS_READ)
        // getPosixFilePermissions throws on a non-POSIX file system, so this check needs a
        // Unix-like host.
        assertTrue(onGame { Files.getPosixFilePermissions(Gdx.files.local("data/controls.json").file().toPath()).none { it in readers } })
        // Clears and saves the remembered credentials so later logins do not reuse this account's
        // password.
        onGame { game.assets!!.settings.run { rememberMe = false; username = ""; password = ""; writeSettingsToJsonFile() } }
        assertTrue(onGame { Gdx.files.local("downloaded/standin-note.txt").exists() })

        GameHarness.joinWorld("meadow")
        assertTrue(onGame { game.player!! in game.world!!.getEntities() })
        GameHarness.backToMenu()
    }

    @Test
    fun `a wrong password and a taken name are rejected`() {
        // This instance's name has no account yet, so the login cannot succeed.
        logIn(name, "wrong")
        waitUntil { chatHas("Logging in") }
        // There is no failure message to await, so the pause gives an accepted login time to
        // switch screens before the check.
        Thread.sleep(1500)
        assertInstanceOf(ConnectionScreen::class.java, GameHarness.screen())

        register(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        // register logs out first, then reuses the name just registered.
        register(name, "secret2")
        waitUntil { chatHas("Registration failed") }
        assertInstanceOf(ConnectionScreen::class.java, GameHarness.screen())
        GameHarness.backToMenu()
    }
}
