/*
 * Carries the per-block rendering context down the TileData tree. It holds the texture, tile size,
 * layer and block coordinates, plus running translate and tile offsets that add accumulates and
 * remove undoes.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.world.layer.BlockLayer

class TileDataState(
        val textureRegion: TextureRegion,
        val tileWidth: Int,
        val tileHeight: Int,
        val layer: BlockLayer,
        val blockX: Int,
        val blockY: Int) {
    var translateX = 0f
    var translateY = 0f
    var tileX = 0
        private set
    var tileY = 0
        private set

    /**
     * Looked up from the layer on every access rather than stored.
     */
    val block: Block
        get() = layer.getBlock(blockX, blockY)

    val origin: GridPoint2
        get() = layer.getOrigin(blockX, blockY)

    /**
     * Must be paired with remove on the same object to restore the previous offsets; a parent
     * translateX of 2 and a child of 3 give 5 inside the child and 2 after it returns.
     */
    fun add(tileData: TileData) {
        translateX += tileData.translateX.toFloat()
        translateY += tileData.translateY.toFloat()
        tileX += tileData.tileX
        tileY += tileData.tileY
    }

    fun remove(tileData: TileData) {
        translateX -= tileData.translateX.toFloat()
        translateY -= tileData.translateY.toFloat()
        tileX -= tileData.tileX
        tileY -= tileData.tileY
    }
}
