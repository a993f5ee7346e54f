/*
 * Composes several tile descriptions into one: each array element is parsed by TileData.create and
 * rendered in array order.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.MySpriteBatch

class ManyTileData(json: JsonValue) : TileData(json) {
    private val children = mutableListOf<TileData>()

    init {
        assert(json.isArray)
        for (tile in json) {
            // The !! throws when an element is an object with an unrecognised type, because create
            // returns null for that case.
            children.add(create(tile)!!)
        }
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        for (tile in children) {
            tile.render(batch, state)
        }
    }
}
