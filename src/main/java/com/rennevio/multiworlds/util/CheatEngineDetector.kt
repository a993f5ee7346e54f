package com.rennevio.multiworlds.util

import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class CheatEngineDetector {
    var timer: Timer? = null
    var isHacking = false
        private set

    fun start() {
        // Checks immediately, then every 6 seconds on a non-daemon thread, which keeps the JVM
        // alive until stop().
        timer = fixedRateTimer("cheatengine", false, 0L, 6000L) {
            detect()
        }
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    // returns true if a Cheat Engine process is found in the task list
    private fun detect(): Boolean {
        try {
            val p = Runtime.getRuntime().exec(System.getenv("windir") + "\\system32\\tasklist.exe")
            // The reader is closed and the process ended on every way out.
            try {
                p.inputStream.bufferedReader().use { input ->
                    for (line in input.lineSequence()) if ("cheatengine".toRegex(setOf(RegexOption.IGNORE_CASE)) in line) {
                        // isHacking is only ever set to true and never resets.
                        isHacking = true
                        return true
                    }
                }
            } finally {
                p.destroy()
            }
        } catch (err: Exception) {
            err.printStackTrace()
            // Any failure, such as tasklist being absent, cancels all further checks.
            stop()
        }
        return false
    }
}
