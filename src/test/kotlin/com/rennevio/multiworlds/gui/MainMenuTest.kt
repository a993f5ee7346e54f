/*
 * Drives the running game through GameHarness, clicking menu entries and checking which screen or
 * overlay appears after each click. Entries with translation keys are found through text(key), and
 * a few are clicked by their literal caption. Screen changes are checked with screen(), while
 * settings and the link popup are checked as visible actors, because they appear over
 * StartupScreen without replacing it. Each step depends on the one before it, because every click
 * starts from the screen the previous step left.
 */
package com.rennevio.multiworlds.gui

import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.rennevio.multiworlds.GameHarness
import com.rennevio.multiworlds.GameHarness.click
import com.rennevio.multiworlds.GameHarness.screen
import com.rennevio.multiworlds.GameHarness.text
import com.rennevio.multiworlds.GameHarness.visibleActors
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.gui.screens.LinkConfirmationPopup
import com.rennevio.multiworlds.gui.screens.LoginScreen
import com.rennevio.multiworlds.gui.screens.RegistrationScreen
import com.rennevio.multiworlds.gui.screens.SettingsScreen
import com.rennevio.multiworlds.gui.screens.StartupScreen
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import unnamed.CreditsScreen

class MainMenuTest {

    /**
     * An overlay test, since screen() keeps returning StartupScreen while these actors are shown.
     */
    private fun shows(type: Class<*>) = onGame { visibleActors().any { type.isInstance(it) } }

    @Test
    fun `each main menu entry opens its screen and comes back`() {
        // No click is sent until the game has reached its startup screen.
        GameHarness.waitUntil(30) { GameHarness.game.screen is StartupScreen }

        click(text("submitlogin.button.text"))
        assertInstanceOf(LoginScreen::class.java, screen())
        click(text("here.label.text"))
        assertInstanceOf(RegistrationScreen::class.java, screen())
        click(text("back.button.text"))
        assertInstanceOf(LoginScreen::class.java, screen())
        // Back from registration returns to login, and back again returns to startup, so the
        // screens unwind one step at a time.
        click(text("back.button.text"))
        assertInstanceOf(StartupScreen::class.java, screen())

        click("Credits")
        assertInstanceOf(CreditsScreen::class.java, screen())
        // The names are coloured by markup, so the laid-out glyphs hold the name without its code.
        val names = onGame {
            visibleActors().filterIsInstance<Label>().filter { "Alex Example" in it.text }
                .map { label -> label.glyphLayout.runs.joinToString("") { run -> run.glyphs.joinToString("") { it.id.toChar().toString() } } }
        }
        // There must be at least one matching label, and every label's glyphs must equal the
        // expected credit exactly, so leftover markup characters fail the test; the list is
        // printed on failure.
        assertTrue(names.isNotEmpty() && names.all { it == "Alex Example (@DEVONE)" }, names.toString())
        click(text("back.button.text"))
        assertInstanceOf(StartupScreen::class.java, screen())

        click(text("settings.button.text"))
        assertTrue(shows(SettingsScreen::class.java))
        // The settings close control has no caption, so it is found by shape: a plain Button, not
        // a TextButton, whose only child is an Image.
        GameHarness.clickActor { it is Button && it !is TextButton && it.children.singleOrNull() is Image }
        assertFalse(shows(SettingsScreen::class.java))

        // This entry opens a confirmation popup first; closing the popup leaves the menu on
        // StartupScreen.
        click("Discord")
        assertTrue(shows(LinkConfirmationPopup::class.java))
        click(text("close.button.text"))
        assertFalse(shows(LinkConfirmationPopup::class.java))
        assertInstanceOf(StartupScreen::class.java, screen())
    }
}
