/*
 * Block that shows a countdown until it grows. The target epoch second is first set from the
 * type's time when the block is created, then reset from each block message.
 */
package com.rennevio.multiworlds.block.sapling

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.secondsToString
import java.time.Instant
import kotlin.math.max

class Sapling(type: SaplingType) : InteractableBlock(type) {
    private var growSecond = Instant.now().epochSecond + type.time

    override val label: String
        get() = secondsToString(secondsLeft) + " left."

    /**
     * Clamped at zero, so once the target second passes the label shows zero, not negative time.
     */
    private val secondsLeft: Long
        get() = max(0L, growSecond - Instant.now().epochSecond)

    override fun read(message: Message, pos: GridPoint2) {
        super.read(message, pos)

        val ticksLeft = message.readInt()
        // The count is re-based on the local clock at read time, as seconds from now.
        growSecond = Instant.now().epochSecond + ticksLeft
    }
}
