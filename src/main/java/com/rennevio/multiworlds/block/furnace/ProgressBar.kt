/*
 * Scene2d actor that draws a full bar texture and then covers it with the part of an overlay
 * texture that matches a fraction polled from a callback. The fraction is asked for on every draw,
 * so the fill follows the value without any update calls.
 */
package com.rennevio.multiworlds.block.furnace

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import java.util.concurrent.Callable

class ProgressBar(private val bar: TextureRegion,
                  private val overlay: TextureRegion,
                  private val horizontal: Boolean,
                  private val getPercentage: Callable<Float>) : Actor() {

    /**
     * The actor's size is the bar region's unscaled size, so layout sees the texture's own
     * dimensions.
     */
    init {
        setBounds(0f, 0f, bar.regionWidth.toFloat(), bar.regionHeight.toFloat())
    }

    override fun draw(batch: Batch, parentAlpha: Float) {

        batch.draw(bar,
                x, y,
                originX, originY,
                bar.regionWidth.toFloat(), bar.regionHeight.toFloat(),
                scaleX, scaleY,
                rotation)

        val percentage: Float
        try {
            // The callback result is used as a 0 to 1 fraction, and any exception it throws is
            // rethrown wrapped in a RuntimeException.
            percentage = getPercentage.call()
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
        // Horizontal bars keep the left part of the overlay, and vertical bars keep the bottom
        // part by moving the region's y down. For example, at height 32 and 0.25, y is 24 and the
        // height is 8.
        val filled = TextureRegion(overlay,
                0, if (horizontal) 0 else overlay.regionHeight - (overlay.regionHeight * percentage).toInt(),
                if (horizontal) (overlay.regionWidth * percentage).toInt() else overlay.regionWidth,
                if (horizontal) overlay.regionHeight else (overlay.regionHeight * percentage).toInt())

        batch.draw(filled,
                x, y,
                originX, originY,
                filled.regionWidth.toFloat(), filled.regionHeight.toFloat(),
                scaleX, scaleY,
                rotation)
    }

}
