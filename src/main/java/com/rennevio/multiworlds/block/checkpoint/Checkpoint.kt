/*
 * Animates a checkpoint block from wall-clock time and reports its activation through the event
 * bus. setActive changes the state and resets the timer. getFrame moves the frame forward only
 * while the block is active.
 */
package com.rennevio.multiworlds.block.checkpoint

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.event.block.CheckpointActivateEvent
import com.rennevio.multiworlds.util.event.Events

class Checkpoint(type: BlockType) : Block(type)
{
    private var totalTime = 0f
    private var lastTime = System.currentTimeMillis()
    private var active = false
    private var frame = 0

    override fun getFrame(): Int
    {
        // Time builds up even while the block is inactive, and setActive clears it.
        totalTime += (System.currentTimeMillis() - lastTime) / 1000f
        lastTime = System.currentTimeMillis()
        val frameLength = type.frameLength / 1000f
        if (active)
        {
            while (totalTime >= frameLength)
            {
                frame++
                totalTime -= frameLength
                // With frames = 4, frame runs from 1 to 8, then 9 wraps to 5, so later loops
                // repeat frames 5 to 8.
                if (frame > type.frames * 2)
                {
                    frame -= type.frames
                }
            }
        }
        return frame
    }

    fun setFrame(frame: Int)
    {
        this.frame = frame
    }

    fun setActive(events: Events, pos: GridPoint2, active: Boolean)
    {
        // The event fires only when the block goes from inactive to active, not when it is
        // activated again.
        if (active && !this.active)
        {
            events.send(CheckpointActivateEvent(pos.x, pos.y))
        }
        this.active = active
        totalTime = 0f
        if (!this.active)
        {
            setFrame(0)
        }
    }
}
