/*
 * Block type that builds a new Chest bound to itself for each block it creates.
 */
package com.rennevio.multiworlds.block.chest

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class ChestType(id: Short, name: String) : BlockType(id, name)
{
    override fun createBlock(): Block
    {
        return Chest(this)
    }
}
