/*
 * Holds named render definitions read from JSON, each drawing through a required tile tree and an
 * optional overlay tree. loadFromJson builds one SingleUpdateData per JSON entry into a shared map
 * that get serves. Every render call packs the texture, tile size, layer and block coordinates
 * into a fresh TileDataState, optionally adds a translation, and hands the state to a tree.
 */
package com.rennevio.multiworlds.data.update

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.data.update.tile.TileData
import com.rennevio.multiworlds.data.update.tile.TileDataState
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer

object UpdateData {
    @JvmStatic
    fun loadFromJson(json: JsonValue) {
        for (entry in json) {
            // Entries are built in JSON order and each is stored only once fully constructed, so a
            // tile tree that includes another definition by name needs that definition to appear
            // earlier; a repeated name overwrites the earlier entry.
            data[entry.name()] = SingleUpdateData(entry)
        }
    }

    operator fun get(name: String): SingleUpdateData? {
        // Returns null for a name that was never loaded.
        return data[name]
    }

    private var data: MutableMap<String, SingleUpdateData> = HashMap()

    class SingleUpdateData(json: JsonValue) {

        private val tileWidth: Int
        private val tileHeight: Int
        val tileData: TileData
        private val overlay: TileData?

        init {
            val tileSize = json.get("tile size")

            // 'tile size' is a two-element array holding width at index 0 and height at index 1.
            tileWidth = tileSize.getInt(0)
            tileHeight = tileSize.getInt(1)

            // Tiles are required: a null from TileData.create throws here, unlike the overlay,
            // which may be absent.
            tileData = TileData.create(json.get("tiles"))!!

            overlay = if (json.has("overlay"))
                TileData.create(json.get("overlay"))
            else
                null
        }

        fun render(
            batch: MySpriteBatch, texture: TextureRegion,
            layer: BlockLayer, blockX: Int, blockY: Int
        ) {
            tileData.render(batch, TileDataState(texture, tileWidth, tileHeight, layer, blockX, blockY))
        }

        fun render(
            batch: MySpriteBatch, texture: TextureRegion,
            layer: BlockLayer, blockX: Int, blockY: Int,
            dx: Float, dy: Float
        ) {
            val state = TileDataState(
                texture, tileWidth, tileHeight,
                layer, blockX, blockY
            )
            // The translation is set on the state after construction because the constructor takes
            // no offsets.
            state.translateX = dx
            state.translateY = dy
            tileData.render(batch, state)
        }

        fun renderOverlay(
            batch: MySpriteBatch, texture: TextureRegion,
            layer: BlockLayer, blockX: Int, blockY: Int,
            dx: Float, dy: Float
        ) {
            val state = TileDataState(
                texture, tileWidth, tileHeight,
                layer, blockX, blockY
            )
            state.translateX = dx
            state.translateY = dy
            // Without an 'overlay' entry this call draws nothing.
            if (overlay != null)
                overlay.render(batch, state)
        }

    }
}
