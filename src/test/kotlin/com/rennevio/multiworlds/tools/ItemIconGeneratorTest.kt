/*
 * Sets ItemIconGenerator.output to a fresh name, registers an account so item data loads, then
 * checks the icon sheet and the per-item files written to disk. The finally block resets the
 * output and deletes every file with that name before returning to the menu.
 */
package com.rennevio.multiworlds.tools

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Pixmap
import com.rennevio.multiworlds.GameHarness
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ItemIconGeneratorTest {

    @Test
    fun `the launcher's icon output is written once item data has loaded`() {
        // The last five digits of nanoTime give names like icons42137, and the same value serves
        // as the account name.
        val name = "icons${System.nanoTime() % 100000}"
        ItemIconGenerator.output = name
        try {
            GameHarness.register(name, "secret1")
            // Reaching world selection means login finished and item data arrived, so the icon
            // files are expected to exist by now.
            GameHarness.waitUntil(20) { game.screen is WorldSelectionScreen }
            onGame {
                val sheet = Pixmap(Gdx.files.local("$name.png"))
                assertEquals(512, sheet.width)
                assertEquals(800, sheet.height)
                // the first cell holds the first item's icon
                assertNotEquals(0, sheet.getPixel(16, 20) and 0xff)
                sheet.dispose()
                assertTrue(Gdx.files.local("itemIcons/$name-1.png").exists())
            }
        } finally {
            // Cleared first so that no later test writes icons.
            ItemIconGenerator.output = null
            onGame {
                Gdx.files.local("$name.png").delete()
                // Only the files carrying this run's prefix are deleted, so any other icons are
                // left in place.
                Gdx.files.local("itemIcons").list().filter { it.name().startsWith("$name-") }.forEach { it.delete() }
            }
            GameHarness.backToMenu()
        }
    }
}
