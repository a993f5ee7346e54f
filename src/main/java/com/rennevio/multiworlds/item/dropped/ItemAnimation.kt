/*
 * Adds a continuous bob and a one-time pop-in scale to a drawing matrix. The pop-in progress lives
 * in time, so each drop needs its own instance.
 */
package com.rennevio.multiworlds.item.dropped

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector2
import kotlin.math.min
import kotlin.math.sin

class ItemAnimation {
    private var time = 0f
    fun getCombined(transform: Matrix3?): Matrix3 {
        val combTrans = Matrix3(transform)
        val trans = combTrans.getTranslation(Vector2())
        combTrans.mulLeft(
            Matrix3()
                .setToTranslation(
                    0f,
                    sin(trans.x + trans.y + System.nanoTime() / 1E09f) * 3.0f
                )
        )
        if (time < 1) {
            // Advances on each call, so the pop-in lasts about a third of a second when called
            // once per frame.
            time += Gdx.graphics.deltaTime * 3
            time = min(time, 1f)
            val scale: Float =
                Interpolation.swingOut.apply(time)
            // Scales about (16, 16) in local space, so that point stays fixed while swingOut
            // overshoots past 1 and settles back.
            combTrans.mul(Matrix3().setToTranslation(16f, 16f))
            combTrans.mul(Matrix3().setToScaling(scale, scale))
            combTrans.mul(Matrix3().setToTranslation(-16f, -16f))
        }
        return combTrans
    }
}
