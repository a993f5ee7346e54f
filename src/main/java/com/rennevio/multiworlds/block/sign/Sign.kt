/*
 * An editable interactable block whose only state is its label, which read replaces with a colored
 * string taken from a network message.
 */
package com.rennevio.multiworlds.block.sign

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.util.networking.message.Message

class Sign(type: BlockType) : InteractableBlock(type) {
    override var label = ""

    override val canEdit: Boolean = true

    override fun read(message: Message, pos: GridPoint2) {
        label = message.readColoredString()
    }

}
