package com.rennevio.multiworlds.world.layer

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.ReferenceBlock
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.event.block.BlockChangeEvent
import com.rennevio.multiworlds.util.event.Events

/**
 * Container class for a layout of blocks. With runHooks false, place and destroy skip the blocks'
 * onCreate and onDestroy, as a scratch layer needs.
 */
open class BlockLayer(private val events: Events, var width: Int, var height: Int, private val runHooks: Boolean = true) {

    /**
     * Row-major grid: cell (x, y) is at x + y * width, e.g. width 100 puts (3, 2) at 203. Each
     * cell gets its own block instance of id 0, which counts as empty.
     */
    private var blocks = Array<Block>(width * height) { ItemData.getBlock(0).createBlock() }
    val cracks: MutableList<BlockCrack> = ArrayList()

    /**
     * Discards every block; nothing is carried over to the new size.
     */
    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
        clear()
    }

    fun clear() {
        blocks = Array(width * height) { ItemData.getBlock(0).createBlock() }
        cracks.clear()
    }

    /**
     * No bounds check: coordinates must satisfy isOutside == false, or the index can throw or land
     * on another row. A ReferenceBlock is resolved to the block at its origin.
     */
    fun getBlock(x: Int, y: Int): Block {

        val block = blocks[x + y * width]

        if (block is ReferenceBlock) {
            val origin = block.origin
            return blocks[origin.x + origin.y * width]
        }

        return block
    }

    fun getBlock(pos: GridPoint2): Block {

        val block = blocks[pos.x + pos.y * width]

        if (block is ReferenceBlock) {
            val origin = block.origin
            return blocks[origin.x + origin.y * width]
        }

        return block

    }

    fun getPlacement(x: Int, y: Int): Byte {

        val origin = getOrigin(x, y)

        return blocks[origin.x + origin.y * width].placement

    }

    /**
     * Retrieves the origin of a block, which can be referenced with multiple coordinates
     * in the block layer if the block has a shape.
     */
    fun getOrigin(pos: GridPoint2): GridPoint2 {
        return getOrigin(pos.x, pos.y)
    }

    /**
     * @see getOrigin
     */
    fun getOrigin(x: Int, y: Int): GridPoint2 {

        val block = blocks[x + y * width]

        return if (block is ReferenceBlock) block.origin else GridPoint2(x, y)

    }

    fun isOrigin(x: Int, y: Int): Boolean {
        return blocks[x + y * width] !is ReferenceBlock
    }

    private fun getShape(x: Int, y: Int): BlockShape {
        return blocks[x + y * width].shape
    }

    fun isOutside(x: Int, y: Int): Boolean {
        // Used by isEmpty and the collision methods to treat everything beyond the grid as
        // unusable.
        return x < 0 || y < 0 || x >= width || y >= height // Cant interact with world border
    }

    fun isEmpty(pos: GridPoint2): Boolean {
        return isEmpty(pos.x, pos.y)
    }

    fun isEmpty(x: Int, y: Int): Boolean {

        // Cells outside the grid count as occupied, so canPlace refuses shapes that cross the
        // border.
        if (isOutside(x, y))
            return false

        return blocks[x + y * width].id == 0.toShort()

    }

    /**
     * A crack's remaining health wins over the block type's default.
     */
    fun getHealth(x: Int, y: Int): Int {
        val pos = getOrigin(x, y)
        for (crack in cracks) {
            if (crack.pos == pos)
                return crack.health
        }
        return getBlock(x, y).type.health
    }


    fun canPlace(x: Int, y: Int, blockID: Short, placement: Byte): Boolean {

        val block = ItemData.getBlock(blockID).createBlock()
        block.placement = placement

        return canPlace(x, y, block)

    }

    fun canPlace(x: Int, y: Int, block: Block): Boolean {

        val shape = block.shape

        // Shape cell (i, j) maps to (x + i - originX, y + j - originY). With originX 1, column 0
        // lands at x - 1.
        for (i in 0 until shape.width) {
            for (j in 0 until shape.height) {

                if (shape[i, j] == BlockShape.Block.EMPTY)
                    continue

                val bx = x + i - shape.originX
                val by = y + j - shape.originY

                if (!isEmpty(bx, by))
                    return false

            }
        }

        return true

    }

    /**
     * Places a block in the world.
     */
    fun place(pos: GridPoint2, blockID: Short, placement: Byte) {
        place(pos.x, pos.y, blockID, placement)
    }

    /**
     * Places a block in the block layer directly, with values that have already been processed.
     */
    fun place(pos: GridPoint2, block: Block) {
        place(pos.x, pos.y, block)
    }

    /**
     * @see place
     */
    fun place(x: Int, y: Int, blockID: Short, placement: Byte) {

        // Does nothing if any target cell is occupied.
        if (canPlace(x, y, blockID, placement)) {

            val block = ItemData.getBlock(blockID).createBlock()
            block.placement = placement

            setBlock(x, y, block)

            // onCreate runs only after every cell is written and every change event is sent.
            if (runHooks) getBlock(x, y).onCreate(GridPoint2(x, y))

        }

    }

    /**
     * @see place
     */
    fun place(x: Int, y: Int, block: Block) {

        if (canPlace(x, y, block)) {
            setBlock(x, y, block)

            if (runHooks) getBlock(x, y).onCreate(GridPoint2(x, y))
        }

    }

    /**
     * Destroys any block and the extra space it takes up, which can be referenced with the origin coordinates.
     */
    fun destroy(blockX: Int, blockY: Int) {

        var x = blockX
        var y = blockY

        // Any cell of a block may be passed. Empty cells return early, and other cells are
        // redirected to the origin.
        if (getBlock(x, y).id == 0.toShort())
            return

        val origin = getOrigin(x, y)
        x = origin.x
        y = origin.y

        cracks.removeIf { crack ->
            crack.pos == origin
        }

        // Remove all of the blocks that have shape extras.
        val shape = getShape(x, y)
        for (i in 0 until shape.width) {
            for (j in 0 until shape.height) {

                if (shape[i, j] == BlockShape.Block.EMPTY) continue

                val bx = x + i - shape.originX
                val by = y + j - shape.originY

                // onDestroy runs on each occupied cell, reference cells included, before that cell
                // is emptied.
                if (runHooks) blocks[bx + by * width].onDestroy(GridPoint2(bx, by))
                blocks[bx + by * width] = ItemData.getBlock(0).createBlock()

                events.send(BlockChangeEvent(this, bx, by))

            }
        }

    }

    /**
     * Destroys any block in the area where the block will be placed. Intended for use when you want to replace an area
     * with a new block.
     */
    fun clear(x: Int, y: Int, block: Block) {

        // Destroys every block that overlaps the footprint, including parts lying outside it.
        val shape = block.shape

        for (i in 0 until shape.width) {
            for (j in 0 until shape.height) {

                if (shape.get(i, j) == BlockShape.Block.EMPTY) continue

                val bx = x + i - shape.originX
                val by = y + j - shape.originY

                destroy(bx, by)

            }
        }

    }

    /**
     * Replaces any blocks in the way of the place position of the block.
     */
    fun replace(x: Int, y: Int, blockID: Short, placement: Byte) {

        // No canPlace check: overlapping blocks are destroyed first, then the new one is written.
        val block = ItemData.getBlock(blockID).createBlock()
        block.placement = placement

        clear(x, y, block)

        setBlock(x, y, block)

        getBlock(x, y).onCreate(GridPoint2(x, y))

    }

    /**
     * Only REFERENCE cells are rewritten. The origin cell and any crack are left as they are. Old
     * references are cleared before new ones are written, so a cell in both shapes ends up a
     * reference. Cells dropped from the shape become empty without onDestroy or change events.
     */
    fun resizeBlock(x: Int, y: Int, oldShape: BlockShape, newShape: BlockShape) {

        val blockID = getBlock(x, y).id


        // Clear references
        for (i in 0 until oldShape.width) {
            for (j in 0 until oldShape.height) {
                if (oldShape[i, j] == BlockShape.Block.REFERENCE) {

                    val bx = x + i - oldShape.originX
                    val by = y + j - oldShape.originY

                    val index = bx + by * width
                    blocks[index] = ItemData.getBlock(0).createBlock()

                }
            }
        }

        // Create references
        for (i in 0 until newShape.width) {
            for (j in 0 until newShape.height) {
                if (newShape[i, j] == BlockShape.Block.REFERENCE) {

                    val bx = x + i - newShape.originX
                    val by = y + j - newShape.originY

                    val index = bx + by * width
                    blocks[index] = ReferenceBlock(ItemData.getBlock(blockID), x, y)

                }
            }
        }

    }

    /**
     * Damages a block.
     * @return Whether the block was destroyed.
     */
    fun damage(pos: GridPoint2, damage: Int): Boolean {
        return damage(pos.x, pos.y, damage)
    }

    /**
     * @see damage
     */
    fun damage(x: Int, y: Int, damage: Int): Boolean {

        val pos = getOrigin(x, y)

        val iterator = cracks.iterator()

        // Check if the block is already cracked
        while (iterator.hasNext()) {

            val crack = iterator.next()

            if (crack.pos == pos) {

                // With 6 health left, 6 damage destroys the block and 4 leaves 2.
                if (crack.health <= damage) {
                    // Removed through the iterator because destroy changes cracks too. Returning
                    // right after keeps the iterator from being used again.
                    iterator.remove()
                    destroy(x, y)
                    return true
                }

                crack.health -= damage
                return false
            }
        }

        // Block that has not been cracked

        val block = getBlock(x, y)
        val maxHealth = block.maxHealth

        // A maxHealth of 0 means damage never cracks or destroys the block.
        if (maxHealth == 0)
            return false

        if (maxHealth <= damage) {
            destroy(x, y)
            return true
        }

        // maxHealth 10 with damage 4 stores a crack with 6.
        cracks.add(BlockCrack(pos, maxHealth - damage))
        return false

    }

    /**
     * Removes the crack of a block.
     */
    fun removeCrack(x: Int, y: Int) {

        val pos = getOrigin(x, y)

        val iterator = cracks.iterator()

        // Check if the block is already cracked
        while (iterator.hasNext()) {

            val crack = iterator.next()

            if (crack.pos == pos) {
                iterator.remove()
                return
            }

        }

    }

    /**
     * Sets the health of a block.
     */
    fun setHealth(pos: GridPoint2, health: Int) {
        setHealth(pos.x, pos.y, health)
    }

    /**
     * @see setHealth
     */
    private fun setHealth(x: Int, y: Int, health: Int) {

        val pos = getOrigin(x, y)
        val block = getBlock(x, y)
        val maxHealth = block.maxHealth

        val iterator = cracks.iterator()

        // Check if the block is already cracked
        while (iterator.hasNext()) {

            val crack = iterator.next()

            if (crack.pos == pos) {

                // Restoring full health drops the crack, so a crack never stores maxHealth.
                if (maxHealth == health) {
                    iterator.remove()
                    return
                }

                crack.health = health

                return
            }

        }

        if (maxHealth == health)
            return

        cracks.add(BlockCrack(pos, health))

    }

    /**
     * Places block in the world without checking for free space.
     */
    private fun setBlock(x: Int, y: Int, block: Block) {

        val shape = block.shape

        for (i in 0 until shape.width) {
            for (j in 0 until shape.height) {

                val blockType = shape[i, j]

                if (blockType == BlockShape.Block.EMPTY)
                    continue

                val bx = x + i - shape.originX
                val by = y + j - shape.originY

                val index = bx + by * width

                if (blockType == BlockShape.Block.ORIGIN) {
                    blocks[index] = block
                } else {
                    blocks[index] = ReferenceBlock(ItemData.getBlock(block.id), x, y)
                }

                events.send(BlockChangeEvent(this, bx, by))

            }
        }
    }

    /**
     * Tests whether a rectangle will collide with any blocks.
     */
    fun collisionCheck(player: Player, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {

        val fPos = Vector2(pos)
        fPos.add(vel)

        val ePos = Vector2(fPos)
        ePos.add(scale)

        // Tiles are 16 pixels. Adding 16 before the int conversion makes small negatives floor
        // rather than truncate: x = -5 gives 11 / 16 - 1 = -1, while -5 / 16 would give 0.
        val begX = (fPos.x + 16).toInt() / 16 - 1
        val begY = (fPos.y + 16).toInt() / 16 - 1

        val endX = (ePos.x + 16).toInt() / 16 - 1
        val endY = (ePos.y + 16).toInt() / 16 - 1

        for (y in begY..endY) {
            for (x in begX..endX) {

                // Any overlap with space beyond the border counts as a collision.
                if (isOutside(x, y))
                    return true

                val block = getBlock(x, y)

                // The block receives its origin cell and the unmoved position, with vel passed
                // separately.
                if (block.checkCollision(player, getOrigin(x, y), pos, scale, vel)) {
                    return true
                }

            }
        }

        return false

    }

    /**
     * Sends events to blocks that the player has "collided with"/is in contact with.
     * @return Whether there was an event.
     */
    fun collisionEvent(events: Events, player: Player, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {

        val fPos = Vector2(pos)
        fPos.add(vel)

        val ePos = Vector2(fPos)
        ePos.add(scale)

        val begX = (fPos.x + 16).toInt() / 16 - 1
        val begY = (fPos.y + 16).toInt() / 16 - 1

        val endX = (ePos.x + 16).toInt() / 16 - 1
        val endY = (ePos.y + 16).toInt() / 16 - 1

        for (x in begX..endX) {
            for (y in begY..endY) {

                // Unlike collisionCheck, out-of-grid cells are skipped rather than treated as
                // hits.
                if (isOutside(x, y))
                    continue

                val block = getBlock(x, y)

                // The hit cell itself is passed, not its origin. Scanning stops at the first block
                // that reports an event.
                if (block.collisionEvent(events, player, GridPoint2(x, y), pos, scale, vel))
                    return true

            }
        }

        return false

    }

}
