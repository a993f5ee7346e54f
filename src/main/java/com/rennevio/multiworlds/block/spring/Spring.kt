/*
 * Animates a spring block from wall-clock time. play() restarts a one-shot animation, and getFrame
 * advances it before offsetting the frame index by the block's placement. When the type's
 * placement is not Normal, render also shifts the sprite sideways by 4 units per placement step
 * around -4.
 */
package com.rennevio.multiworlds.block.spring

import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer

/**
 * Block for Player entity to Spring off.
 */
class Spring(type: BlockType) : InteractableBlock(type) {
    private var playing = false
    private var totalTime: Long = 0
    private var lastTime: Long = System.currentTimeMillis()
    private var frame: Int = 0

    override fun getFrame(): Int {
        if (playing) {
            totalTime += System.currentTimeMillis() - lastTime
            lastTime = System.currentTimeMillis()
            // Spends the accumulated time one frameLength at a time. Reaching type.frames stops
            // playback and rewinds to frame 0, so each play() runs the animation once.
            while (totalTime >= type.frameLength && playing) {
                frame++
                totalTime -= type.frameLength
                if (frame == type.frames) {
                    playing = false
                    frame = 0
                }
            }
        }

        // Each placement owns its own run of type.frames sprites: with 4 frames, placement 1 and
        // frame 2 give index 6.
        return frame + type.frames * placement
    }

    fun play() {
        playing = true
        frame = 0
        totalTime = 0
        lastTime = System.currentTimeMillis()
    }

    override fun render(
        batch: MySpriteBatch,
        assets: Assets,
        layer: BlockLayer,
        x: Int,
        y: Int,
        dx: Float,
        dy: Float
    ) = if (type.placement == BlockPlacement.Normal) super.render(
        batch, assets, layer, x, y, dx, dy
    ) else super.render(batch, assets, layer, x, y, dx - 4f + 4f * placement, dy)
}
