/*
 * Picks one child tile per block from a grid that repeats across the block coordinates. The grid
 * can be given as a bare array of rows or as an object with a grid field.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.MySpriteBatch

class PositionTileData(json: JsonValue) : TileData(json) {
    private val grid = mutableListOf<MutableList<TileData>>()

    init {
        val jsonGrid = if (json.isObject) json["grid"] else json
        for (jsonRow in jsonGrid) {
            val row = mutableListOf<TileData>()
            for (tileDataJson in jsonRow) {
                row.add(create(tileDataJson)!!)
            }
            grid.add(row)
        }
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        // The grid repeats over the block positions
        val dy = state.blockY % grid.size
        // The row is blockY modulo the row count and the column is blockX modulo that row's own
        // length, so rows may differ in length; with 3 rows, blockY 7 selects row 1.
        val dx = state.blockX % grid[dy].size
        grid[dy][dx].render(batch, state)
    }
}
