/*
 * Draws a rectangle spanning several tiles of the texture for one block, with its tile offset
 * taken from top left and its extent from size.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.MySpriteBatch

class RegionTileData(json: JsonValue) : TileData(json) {
    /**
     * Width and height of the drawn rectangle, counted in tiles rather than pixels.
     */
    private val tileColumns: Int
    private val tileRows: Int

    init {
        // This overwrites any offset the base init read from a tile field, since the subclass init
        // runs after the base class init.
        val topLeftJson = json["top left"]!!
        tileX = topLeftJson.getInt(0)
        tileY = topLeftJson.getInt(1)

        val sizeJson = json["size"]!!
        tileColumns = sizeJson.getInt(0)
        tileRows = sizeJson.getInt(1)
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        // Draw position is the block coordinate times 16 pixels plus the translation summed over
        // every enclosing TileData in the state.
        val x = state.blockX * 16 + state.translateX
        val y = state.blockY * 16 + state.translateY

        val shape = state.block.shape
        val originX = state.blockX - state.origin.x + shape.originX
        val originY = -state.blockY + state.origin.y + shape.height - 1 - shape.originY
        // The source rectangle starts at the accumulated tile offset plus this block's place
        // within its multi-block shape, and extends tileColumns by tileRows tiles.
        val region = TextureRegion(
                state.textureRegion,
                state.tileX * state.tileWidth + originX * 16,
                state.tileY * state.tileHeight + originY * 16,
                state.tileWidth * tileColumns,
                state.tileHeight * tileRows)
        batch.draw(region, x, y)
    }
}
