/*
 * Base of a tree of tile descriptions parsed from JSON: create picks a subclass from the JSON
 * shape or its type field, and render walks the tree. Each node adds its translate and tile
 * offsets to a shared TileDataState before its renderInternal runs and subtracts them afterwards.
 * Leaves therefore see the sum of the offsets along their path. The base init reads both offsets
 * from object JSON, and subclass initialisers may overwrite them afterwards.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.MySpriteBatch

open class TileData protected constructor(json: JsonValue) {
    var translateX = 0
        protected set
    var translateY = 0
        protected set
    var tileX = 0
        protected set
    var tileY = 0
        protected set

    protected open fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
    }

    /**
     * remove undoes add, so sibling nodes rendered after this one start again from the parent's
     * offsets.
     */
    fun render(batch: MySpriteBatch, state: TileDataState) {
        state.add(this)
        renderInternal(batch, state)
        state.remove(this)
    }

    companion object {
        /**
         * A two-number array becomes a single tile, an array whose first element is an array
         * becomes a grid, and any other array becomes a list of children. An empty array therefore
         * becomes a ManyTileData with no children. An object without type becomes EmptyTileData,
         * and an object with an unlisted type yields null.
         */
        fun create(json: JsonValue): TileData? {
            if (json.isArray) {
                if (json.size == 2 && json[0].isNumber && json[1].isNumber) {
                    return SingleTileData(json)
                }
                return if (json.size >= 1 && json[0].isArray) {
                    PositionTileData(json)
                } else {
                    ManyTileData(json)
                }
            }

            if (!json.has("type")) {
                return EmptyTileData(json)
            }

            val type = json.getString("type")
            if (type == "tile") {
                return SingleTileData(json)
            }
            if (type == "grid") {
                return PositionTileData(json)
            }
            if (type == "tiles region") {
                return RegionTileData(json)
            }
            if (type == "function") {
                return FunctionTileData(json)
            }
            return if (type == "include") {
                IncludeTileData(json)
            } else null
        }
    }

    init {
        // Array JSON carries no translate or tile fields, so for arrays both offsets stay 0 unless
        // a subclass sets them.
        if (json.isObject) {
            if (json.has("translate")) {
                val translate = json["translate"]
                translateX = translate.getInt(0)
                translateY = translate.getInt(1)
            }
            if (json.has("tile")) {
                val tile = json["tile"]
                tileX = tile.getInt(0)
                tileY = tile.getInt(1)
            }
        }
    }
}
