/*
 * Displays an integer that counts toward its target over several frames instead of jumping.
 * Callers set currentNumber. act moves a float, numberTransition, toward it and truncates that
 * into displayedNumber. Only when that integer changes does it play a sound, whether rising or
 * falling, and rebuild the digit labels through updateNumber.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.rennevio.multiworlds.util.Assets
import kotlin.math.abs
import kotlin.math.max

class AnimatedNumber(var currentNumber: Int, val assets: Assets) : Table() {

    private var displayedNumber = currentNumber
    private var numberTransition = currentNumber.toFloat()

    init {
        updateNumber()
    }

    override fun act(delta: Float) {

        val lastDisplayed = displayedNumber

        // Speed is in units per second and grows with the gap: showing 100 with a target of 150
        // gives 30/s, about 0.48 per 16 ms frame, while gaps of 3 or less use the floor of 2.
        val speed = max(2f, 0.6f * abs(displayedNumber - currentNumber)) // higher vals = faster transitions

        if (currentNumber > displayedNumber) { // if numbers increasing

            numberTransition += delta * speed

            if (numberTransition > currentNumber.toFloat()) {
                numberTransition = currentNumber.toFloat()
            }

        } else { // if decreasing

            numberTransition -= delta * speed

            if (numberTransition < currentNumber.toFloat()) {
                numberTransition = currentNumber.toFloat()
            }

        }

        displayedNumber = numberTransition.toInt()

        if (lastDisplayed != displayedNumber) {
            assets.getSound("gainCrystal").play(0.3f * assets.settings.soundVolume)
            updateNumber()
        }
    }

    private fun updateNumber() {

        val numberStr = displayedNumber.toString()

        clearChildren()

        var insertCommaCount = numberStr.length
        for (digit in numberStr) {

            // A comma goes before a digit when the count of digits left, that digit included, is a
            // multiple of 3 but not the full length, so 1234567 shows as 1,234,567.
            if (insertCommaCount % 3 == 0 && insertCommaCount != numberStr.length) {
                add(Label(",", assets.skin))
                        .width(4f)
            }

            add(Label(digit.toString(), assets.skin))
                    .width(7f)
            insertCommaCount--
        }
    }
}
