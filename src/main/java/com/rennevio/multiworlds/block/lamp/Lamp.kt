/*
 * Light block that a player can toggle on and off by hand, and whose frame and light follow its on
 * state. Each toggle sends a BlockChangeEvent for every non-empty cell of its shape. The Runnable
 * it returns flips the state back and sends the same events again, so the caller can undo the
 * toggle. While off, the lamp reports the light of block id 0, and read restores both flags from
 * two bytes.
 */
package com.rennevio.multiworlds.block.lamp

import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.block.BlockChangeEvent
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.hasBlockAccess

class Lamp(type: BlockType) : Block(type) {

    override val canUse = true

    override val canEdit = true

    private var isOn = true

    private var isPublic = true

    override fun getFrame(): Int =
        if (isOn) 1 else 0

    override val light: List<Float>
        get() = if (isOn) type.light else ItemData.getBlock(0).light

    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        // A public lamp can be toggled whatever hasBlockAccess returns, and a private one needs
        // that check to pass.
        if (hasBlockAccess(world, player, pos.x, pos.y, shape) || isPublic) {
            isOn = !isOn
            for (i in 0 until shape.width) {
                for (j in 0 until shape.height) {
                    val b = shape.get(i, j)
                    if (b != BlockShape.Block.EMPTY) {
                        // Cell (i, j) is placed relative to the shape origin. With pos.x 10 and
                        // originX 1, column 0 lands at x 9.
                        val x = pos.x + i - shape.originX
                        val y = pos.y + j - shape.originY
                        world.events.send(BlockChangeEvent(world.resources.get(Foreground::class.java) as Foreground, x, y))
                    }
                }
            }
            // Reverts the toggle
            return Runnable {
                isOn = !isOn
                for (i in 0 until shape.width) {
                    for (j in 0 until shape.height) {
                        val b = shape.get(i, j)
                        if (b != BlockShape.Block.EMPTY) {
                            val x = pos.x + i - shape.originX
                            val y = pos.y + j - shape.originY
                            world.events.send(BlockChangeEvent(world.resources.get(Foreground::class.java) as Foreground, x, y))
                        }
                    }
                }
            }
        }
        // Null means nothing was toggled, so there is nothing to revert.
        return null
    }

    override fun read(message: Message, pos: GridPoint2) {
        // Any byte other than 1 reads as false, and the on flag must come before the public flag.
        isOn = message.readByte().toInt() == 1
        isPublic = message.readByte().toInt() == 1
    }
}
