/*
 * Draws a single tile-sized texture region for one block. Its tile coordinates come from a bare
 * two-number array or from the tile field of an object.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.MySpriteBatch

class SingleTileData(json: JsonValue) : TileData(json) {
    init {
        // A bare array is itself the [x, y] pair, while an object must hold that pair under tile.
        val tileJson = if (json.isArray) json else json["tile"]
        tileX = tileJson.getInt(0)
        tileY = tileJson.getInt(1)
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        val x = state.blockX * 16 + state.translateX
        val y = state.blockY * 16 + state.translateY

        val shape = state.block.shape
        val originX = state.blockX - state.origin.x + shape.originX
        // For a shape of height 2 with originY 0, the block at the origin gets 1 and the block
        // above it gets 0, so higher blocks read earlier texture rows.
        val originY = -state.blockY + state.origin.y + shape.height - 1 - shape.originY
        // state.tileX already includes this node's own tileX, because render adds this node to the
        // state before renderInternal runs.
        val region = TextureRegion(
                state.textureRegion,
                state.tileX * state.tileWidth + originX * 16,
                state.tileY * state.tileHeight + originY * 16,
                state.tileWidth,
                state.tileHeight)
        batch.draw(region, x, y)
    }
}
