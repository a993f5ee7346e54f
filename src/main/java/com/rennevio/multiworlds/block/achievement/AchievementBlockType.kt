/*
 * Block type whose createBlock gives each placed block its own AchievementBlock with its own icon.
 */
package com.rennevio.multiworlds.block.achievement

import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType

class AchievementBlockType(id: Short, name: String) : BlockType(id, name) {
    override fun createBlock(): Block {
        return AchievementBlock(this)
    }
}
