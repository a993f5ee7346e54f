/*
 * Block type that builds a new Crystal bound to itself for each block it creates.
 */
package com.rennevio.multiworlds.block.crystal

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class CrystalType(id: Short, name: String) : BlockType(id, name)
{
    override fun createBlock(): Block
    {
        return Crystal(this)
    }
}
