/*
 * Hand-pressed button whose state counts toward its type's button group in the world's Buttons
 * resource. setPressed adds one to the group on press and takes one away on release, and does
 * nothing when the state already matches, so the count stays balanced. A hand press returns a
 * Runnable that releases it later; a BI_PRESS_BUTTON interaction, destruction or a read of false
 * also release it.
 */
package com.rennevio.multiworlds.block.button

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.resource.Buttons
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.hasBlockAccess

class Button(type: BlockType) : Block(type) {
    override val canEdit = true
    override val canUse: Boolean = true
    override fun getFrame(): Int =
        if (isPressed) 1 else 0

    private var isPublic = true
    private var isPressed = false

    private fun setPressed(value: Boolean) {
        if (isPressed != value) {
            // The delta comes from the old state: false to true adds 1, true to false adds -1.
            val world = WorldProvider.get()
            (world.resources[Buttons::class.java] as Buttons).addPressed(type.buttonGroup,
                if (isPressed) -1 else 1)
            isPressed = value
        }
    }

    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        // Private buttons need block access; public ones anyone can press.
        if (hasBlockAccess(world, player, pos.x, pos.y, shape) || isPublic) {
            // An already pressed button returns null and hands out no second release.
            if (!isPressed) {
                setPressed(true)
                return Runnable {
                    setPressed(false)
                }
            }
        }
        return null
    }

    override fun onInteraction(events: Events, player: Player?, pos: GridPoint2, type: BlockInteractionID, message: Message) {
        when(type) {
            BlockInteractionID.BI_PRESS_BUTTON -> {
                setPressed(false)
            }
            else  -> {}
        }
        super.onInteraction(events, player, pos, type, message)
    }

    // Releasing a destroyed button keeps its group from staying pressed.
    override fun onDestroy(pos: GridPoint2) {
        setPressed(false)
    }

    override fun read(message: Message, pos: GridPoint2) {
        // Goes through setPressed so a pressed state loaded from the message also counts in its
        // group.
        setPressed(message.readByte().toInt() == 1)
        isPublic = message.readByte().toInt() == 1
    }
}
