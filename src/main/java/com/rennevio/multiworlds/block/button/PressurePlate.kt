/*
 * Pressure plate whose pressed state counts toward its type's button group in the world's Buttons
 * resource. Unlike Button it has no hand use or access check: each BI_PRESS_BUTTON interaction
 * toggles it, destruction releases it, and read sets it from a message byte. setPressed changes
 * the group count only on a real state change.
 */
package com.rennevio.multiworlds.block.button

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.resource.Buttons
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider

class PressurePlate(type: BlockType) : Block(type) {
    override val canEdit = true
    override fun getFrame(): Int =
        if (isPressed) 1 else 0

    private var isPressed = false

    private fun setPressed(value: Boolean) {
        if (isPressed != value) {
            // The delta comes from the old state: pressing adds 1, releasing adds -1.
            val world = WorldProvider.get()
            (world.resources[Buttons::class.java] as Buttons).addPressed(type.buttonGroup,
                if (isPressed) -1 else 1)
            isPressed = value
        }
    }

    override fun onInteraction(events: Events, player: Player?, pos: GridPoint2, type: BlockInteractionID, message: Message) {
        when(type) {
            BlockInteractionID.BI_PRESS_BUTTON -> {
                // Toggles, so two interactions in a row leave the plate and its group count as
                // they were.
                setPressed(!isPressed)
            }
            else  -> {}
        }
        super.onInteraction(events, player, pos, type, message)
    }

    // Releasing a destroyed plate keeps its group from staying pressed.
    override fun onDestroy(pos: GridPoint2) {
        setPressed(false)
    }

    override fun read(message: Message, pos: GridPoint2) {
        setPressed(message.readByte().toInt() == 1)
    }
}
