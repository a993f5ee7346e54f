/*
 * Block that opens the loading screen for the using player on the first call of a hand use, and
 * whose editable label is filled from network data.
 */
package com.rennevio.multiworlds.block.door

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.networking.message.Message

/**
 * A [Door] opens the loading screen.
 */
class Door(type:BlockType):InteractableBlock(type) {
    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        // Calls with firstTime false return null, so only the first call of a use opens the
        // screen.
        if(!firstTime) return null

        return openLoadingScreen(player)
    }

    override var label = ""
    override val canEdit = true
    override val canUse = true


    override fun read(message: Message, pos: GridPoint2) {
        // The whole label is replaced by the colored string read from the message.
        label = message.readColoredString()
    }
}
