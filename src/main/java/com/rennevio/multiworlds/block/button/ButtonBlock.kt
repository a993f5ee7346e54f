/*
 * Block whose collision follows a button group: read sets whether it is open by default, and the
 * collision getter asks the world's Buttons resource each time it is read.
 */
package com.rennevio.multiworlds.block.button

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.collision.BlockCollisionCheck
import com.rennevio.multiworlds.resource.Buttons
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider

class ButtonBlock(type: ButtonBlockType) : Block(type) {
    override val canEdit = true

    var openByDefault: Boolean = false
        private set

    // Uses the collision of block 0 while the group's pressed state differs from the default.
    override val collision: BlockCollisionCheck
        get() {
            val world = WorldProvider.get()
            val buttons = world.resources[Buttons::class.java] as Buttons
            // openByDefault false with isPressed true, or true with false, gives block 0's
            // collision; equal values give the type's own.
            return if (openByDefault xor buttons.isPressed(type.buttonGroup))
                ItemData.getBlock(0).collision
            else type.collision
        }

    override fun read(message: Message, pos: GridPoint2) {
        openByDefault = message.readByte().toInt() == 1
    }
}
