/*
 * Block that, once bounce is called, springs out by an offset and eases back while rendering. The
 * motion is timed by the wall clock between successive render calls, and the offset is added to
 * the position passed down to the base render.
 */
package com.rennevio.multiworlds.block.music

import com.badlogic.gdx.math.Interpolation
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer

open class RestBlock(type: BlockType) : Block(type) {
    private var dx = 0f
    private var dy = 0f
    private var vx = 0f
    private var vy = 0f
    private var elapsedTime = 0f
    private var direction = 0f
    /**
     * Set at construction; while direction is 0, the gap before a render adds nothing to
     * elapsedTime.
     */
    private var lastTime = System.currentTimeMillis()

    fun bounce(vx: Float, vy: Float) {
        this.vx = vx
        this.vy = vy
        this.elapsedTime = 0f
        this.direction = 1f
    }

    override fun render(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int, dx: Float, dy: Float) {
        // Time runs eight times faster than real time, so each leg, out and back, lasts 0.125 s.
        elapsedTime += (System.currentTimeMillis() - lastTime) / 1000f * direction * 8
        if(elapsedTime > 1f) {
            // Overshoot is reflected, so 1.05 becomes 0.95 and the motion turns back.
            elapsedTime = 2f - elapsedTime
            direction = -1f
        }
        if(elapsedTime < 0f) {
            // Dropping below zero ends the bounce: the block is clamped to rest and its clock is
            // stopped.
            elapsedTime = 0f
            direction = 0f
        }

        lastTime = System.currentTimeMillis()

        // As elapsedTime goes from 0 to 1, exp5Out eases the offset from 0 toward the bounce
        // values.
        this.dx = Interpolation.exp5Out.apply(0f, vx, elapsedTime)
        this.dy = Interpolation.exp5Out.apply(0f, vy, elapsedTime)


        super.render(batch, assets, layer, x, y, this.dx + dx, this.dy + dy)
    }
}
