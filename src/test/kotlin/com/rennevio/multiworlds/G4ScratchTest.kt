package com.rennevio.multiworlds

import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import org.junit.jupiter.api.Test

// scratch exploration for issue 4 (to be removed)
class G4ScratchTest {
    fun shot(n: String) { Thread.sleep(700); Runtime.getRuntime().exec(arrayOf("import", "-window", "root", "/tmp/g4-shot-$n.png")).waitFor() }

    @Test
    fun explore() {
        GameHarness.register("scratch1", "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.joinWorld("meadow")
        shot("1")
        Thread.sleep(2000)
        shot("2")
        GameHarness.backToMenu()
    }
}
