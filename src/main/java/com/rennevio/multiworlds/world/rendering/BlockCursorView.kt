/*
 * Draws a cursor sprite on the last selected block cell and a red line for each ray-cast event. In
 * init it takes a listener from the shared event queues for both event types, creating a queue
 * first if none exists. render reads the pending selection events, keeps the newest coordinates
 * and draws the sprite there. renderRayCast draws each ray as a stretched, rotated, red-tinted
 * white region.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.rennevio.multiworlds.event.RayCastEvent
import com.rennevio.multiworlds.event.SelectedBlockChangeEvent
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

class BlockCursorView(assets: Assets, events: Events) {

    private val selectedBlockChangeEvents: EventListener<SelectedBlockChangeEvent>
    private val rayCastEvents: EventListener<RayCastEvent>
    private val cursorSprite: TextureRegion
    private val white: TextureRegion

    /**
     * -1 means nothing has been selected yet, so until the first event arrives the cursor is drawn
     * at pixel (-16, -16).
     */
    private var blockX = -1
    private var blockY = -1

    init {
        // The queue is created here if no one has made it yet, so it does not matter whether this
        // view or the event's sender is built first.
        if (!events.queues.containsKey(SelectedBlockChangeEvent::class.java))
            events.queues[SelectedBlockChangeEvent::class.java] = EventQueue<SelectedBlockChangeEvent>()
        @Suppress("UNCHECKED_CAST")
        selectedBlockChangeEvents = events.queues[SelectedBlockChangeEvent::class.java]!!.listen() as EventListener<SelectedBlockChangeEvent>
        if (!events.queues.containsKey(RayCastEvent::class.java))
            events.queues[RayCastEvent::class.java] = EventQueue<RayCastEvent>()
        @Suppress("UNCHECKED_CAST")
        rayCastEvents = events.queues[RayCastEvent::class.java]!!.listen() as EventListener<RayCastEvent>
        cursorSprite = assets.getSprite("blockCursor")
        white = assets.getSprite("white")
    }

    fun render(batch: MySpriteBatch) {

        // Only the last event read in a frame matters, because each one overwrites the previous
        // coordinates.
        for ((newX, newY) in selectedBlockChangeEvents) {
            blockX = newX
            blockY = newY
        }

        // Block cells are 16 pixels wide, so block (3, 5) is drawn at pixel (48, 80).
        batch.draw(cursorSprite, blockX * 16f, blockY * 16f)
    }

    fun renderRayCast(batch: MySpriteBatch) {
        for ((x, y, tx, ty) in rayCastEvents) {
            val dx: Double = tx - x
            val dy: Double = ty - y
            val length = sqrt(dx*dx + dy*dy)
            // atan2 gives radians and the batch takes degrees; for example dx = 0 and dy = 5 gives
            // 90.
            val angle = 180/PI * atan2(dy, dx)

            batch.setColor(1f, 0f, 0f,1f)

            // A 1x1 region with its origin at 0,0 is scaled along x by the ray length and then
            // rotated, so the line runs from (x, y) toward (tx, ty).
            batch.draw(
                white,
                x.toFloat(), y.toFloat(),
                0f, 0f,
                1f, 1f,
                length.toFloat(), 1f,
                angle.toFloat()
            )
            // The tint is reset to white so later draws on this batch are not red.
            batch.setColor(1f, 1f, 1f,1f)

        }
    }
}
