package com.rennevio.multiworlds.world.rendering

import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.sin

/**
 * The left, right, up and down values are falloff factors applied per tile step in each direction.
 */
class LightMapLayer(
        private val width: Int,
        height: Int,
        private val left: Float,
        private val right: Float,
        private val up: Float,
        private val down: Float,
        private val mutex: ReentrantLock
) {

    //2d array of lights flattened into 1d. To get, do light[x + y * width].
    private var light: FloatArray = FloatArray(width * height)
    /**
     * This is the back buffer, written by the worker. The light array is read by the renderer, and
     * the two swap under the mutex.
     */
    private var lightRender: FloatArray = FloatArray(width * height)
    private val emit: FloatArray = FloatArray(width * height)
    private val weights: FloatArray = FloatArray(width * height)
    private val specials: IntArray = IntArray(width * height)

    //Light updates that still need to be received
    private val updates: ArrayList<LightUpdate> = ArrayList()

    //Get light intensity at some location
    operator fun get(x: Int, y: Int): Float {
        return light[x + y * width]
    }

    /**
     * weight  = transmission coefficient of this tile, no neg
     * amount  = light emitted by this tile, no neg
     * special = effect applied to the emission (1 = flicker)
     */
    fun setLight(x: Int, y: Int, weight: Float, amount: Float, special: Int) {
        // Has no bounds check, so x and y must lie inside the grid.
        val i: Int = x + y * width

        mutex.lock()    //Block here if list of updates is being transferred to array to be processed
        updates.add(LightUpdate(i, weight, amount, special))
        mutex.unlock()
    }

    fun swapLights() {
        val tmp = lightRender
        lightRender = light
        light = tmp
    }

    /**
     * Must run with the mutex held, because setLight appends from another thread. A later update
     * for the same index overwrites an earlier one.
     */
    fun receiveUpdates() {
        for (update: LightUpdate in updates) {
            val i = update.i
            val weight = update.weight
            val amount = update.emit
            val special = update.special

            emit[i] = amount
            weights[i] = weight
            specials[i] = special
        }
        updates.clear()
    }

    /**
     * Starts from the emission every pass, so light never builds up across frames. Each sweep runs
     * the way light travels, so a raised tile feeds the next one within the same sweep.
     */
    fun update() {
        //Copy emissions of the blocks
        for (i in 0 until light.size) {
            if (specials[i] == 0) {
                lightRender[i] = emit[i]
            } else if (specials[i] == 1) {
                // This multiplier ranges from 0.9 to 1.1, and the period is about 2π × 0.4 s ≈ 2.5
                // s.
                val mult: Double = 1 - (0.1 * sin((System.nanoTime() / (0.4f * 10.0E+8f)).toDouble()))
                lightRender[i] = (emit[i] * mult.toFloat())
            }
        }

        //Go down
        for (i in light.size - 1 downTo 0) {
            val x = i
            val y = i - width
            if (y < 0) {
                break
            }

            // Uses the weight of the receiving tile, and the light value only ever rises.
            val newLight: Float = lightRender[x] * down * weights[y]
            if (newLight > lightRender[y]) {
                lightRender[y] = newLight
            }
        }

        //Go up
        for (x in 0 until light.size) {
            val y = x + width
            if (y >= light.size) {
                break
            }

            val newLight: Float = lightRender[x] * up * weights[y]
            if (newLight > lightRender[y]) {
                lightRender[y] = newLight
            }
        }

        //Go left
        for (i in light.size - 1 downTo 0) {
            val x = i
            val y = i - 1
            // Skips column 0 so light does not wrap onto the previous row's last column.
            if (x % width != 0) {
                val newLight: Float = lightRender[x] * left * weights[y]
                if (newLight > lightRender[y]) {
                    lightRender[y] = newLight
                }
            }
        }

        //Go right
        for (x in 0 until light.size) {
            val y = x + 1
            // Skips the last column, which also keeps y inside the array at the final index.
            if (x % width != width - 1) {
                val newLight: Float = lightRender[x] * right * weights[y]
                if (newLight > lightRender[y]) {
                    lightRender[y] = newLight
                }
            }
        }
    }
}
