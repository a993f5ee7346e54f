/*
 * A single timed sprite particle. Each draw call advances its clock, moves it by velocity scaled
 * by delta, picks the animation frame matching the elapsed share of the duration, and draws that
 * frame. The frame is drawn with the particle's scale and a rotation that grows with time. draw
 * returns true, without drawing, once elapsed time reaches duration, marking the particle as
 * finished.
 */
package com.rennevio.multiworlds.particle

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.data.animation.AnimationFrame

class Particle {
    var pos = Vector2(0f, 0f)
    var velocity = Vector2(0f, 0f)
    var origin = Vector2(0f, 0f)
    var scale = Vector2(1f, 1f)
    var rotation = 0f
    var rotationSpeed = 0f
    var animation: List<AnimationFrame> = mutableListOf()
    var duration = 0f
    private var currentTime = 0f

    fun draw(sb: SpriteBatch, delta: Float): Boolean {
        this.currentTime += delta

        // Check end of animation
        if (this.currentTime >= this.duration) {
            return true
        }

        this.pos.add(this.velocity.cpy().scl(delta))

        // Get animation frame
        val frameIndex = (this.currentTime / this.duration * this.animation.size).toInt()
        val frame = this.animation[frameIndex]

        // Render particle
        sb.draw(
            frame.region,
            this.pos.x + frame.origin.x,
            this.pos.y + frame.origin.y,
            this.origin.x - frame.origin.x,
            this.origin.y - frame.origin.y,
            frame.region.regionWidth.toFloat(),
            frame.region.regionHeight.toFloat(),
            this.scale.x,
            this.scale.y,
            this.rotation + this.rotationSpeed * this.currentTime
        )

        return false
    }
}
