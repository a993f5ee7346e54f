/*
 * Door block that opens sideways by swapping its footprint between the type's closed shape and its
 * open shape, mirrored when placement is 1. canOpen checks that every cell the open shape needs is
 * empty or belongs to this door. setOpen then plays a sound and asks the layer to resize the block
 * from the old footprint to the new one. The frame index and the shape both follow isOpen and
 * placement.
 */
package com.rennevio.multiworlds.block.sidewaysdoor

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.ecs.system.playSoundAt
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.BlockLayer

class SidewaysDoor(private val sidewaysDoorType: SidewaysDoorType) : InteractableBlock(sidewaysDoorType) {
    var openToPublic = true
        private set
    var isOpen = false

    override val canEdit = true

    override fun read(message: Message, pos: GridPoint2) {
        // Only a byte of exactly 1 makes the door public, and the base read is not called.
        openToPublic = message.readByte() == 1.toByte()
    }

    override fun getFrame(): Int {
        // Placement 1 uses frames 3 and 4, any other placement uses 0 and 1, with the higher frame
        // of each pair meaning open.
        return if (placement == 1.toByte())
            (if (isOpen) 4 else 3)
        else
            (if (isOpen) 1 else 0)
    }

    override val shape: BlockShape
        get() {
            val shape = if (isOpen) sidewaysDoorType.openShape else type.shape
            // Both shapes are asserted non-null, as is the mirror when placement is 1.
            return if (placement == 1.toByte()) shape!!.mirror!! else shape!!
        }

    fun canOpen(layer: BlockLayer, x: Int, y: Int): Boolean {
        if (isOpen) {
            // An open door needs no space check.
            return true
        }

        var shape = sidewaysDoorType.openShape!!
        if (placement == 1.toByte()) {
            shape = shape.mirror!!
        }

        for (i in 0 until shape.width) {
            for (j in 0 until shape.height) {
                if (shape[i, j] != BlockShape.Block.EMPTY) {
                    // Shape cell (i, j) is placed relative to the door's origin: with originX 1, i
                    // = 0 lands at x - 1.
                    val bx = x + i - shape.originX
                    val by = y + j - shape.originY
                    // A cell blocks opening only if it holds a block whose origin is not this
                    // door, so the door's own cells never block.
                    if (!layer.isEmpty(bx, by) && (layer.getOrigin(bx, by).x != x || layer.getOrigin(bx, by).y != y)) {
                        return false
                    }
                }
            }
        }

        return true
    }

    fun setOpen(assets: Assets, layer: BlockLayer, blockX: Int, blockY: Int, open: Boolean, playSound: Boolean = true) {
        val world = WorldProvider.get()

        if (playSound) {
            // A sound plays only when the state actually changes, placed in pixels at 16 per
            // block.
            if (isOpen && !open) {
                playSoundAt(world, assets.getSound("closeDoor"), blockX * 16f, blockY * 16f, 0.2f)
            } else if (!isOpen && open) {
                playSoundAt(world, assets.getSound("openDoor"), blockX * 16f, blockY * 16f, 0.2f)
            }
        }

        // The old shape must be taken before isOpen changes, because shape depends on it.
        val prevShape = shape
        this.isOpen = open
        // The layer moves the block's occupied cells from the previous footprint to the current
        // one.
        layer.resizeBlock(blockX, blockY, prevShape, shape)
    }

    override fun renderOverlay(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int) {
        val sprite = assets.getSprite(spritePath!!)

        // The sprite offset is the frame delta in 6-pixel steps, shifted left by the shape's
        // origin column in 16-pixel tiles.
        val startX = frameDelta.x * 6 - shape.originX * 16
        val startY = frameDelta.y * 6

        val region = TextureRegion(sprite, startX, startY, sprite.regionWidth - startX, sprite.regionHeight - startY)

        val origin = layer.getOrigin(x, y)
        // Only cells in the same column as the block's origin draw the overlay.
        if (x == origin.x) {
            type.updateData.render(batch, region, layer, x, y, 0f, 0f)
        }
    }
}
