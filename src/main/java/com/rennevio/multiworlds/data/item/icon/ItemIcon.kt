/*
 * Draws item icons built from tiles cut out of one shared texture, with each tile drawn at its own
 * offset. loadFromJson builds icons from JSON and stores them in a static map by name. get fetches
 * an icon and render draws it. get returns null for any name not yet loaded.
 */
package com.rennevio.multiworlds.data.item.icon

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonValue

import java.util.ArrayList
import java.util.HashMap

class ItemIcon(val name: String, json: JsonValue) {
    private val tileSize: GridPoint2

    private val tiles: MutableList<Tile>

    init {
        tiles = ArrayList()

        // Pixel size of one tile cell in the texture, read from the two-element "tile size" array.
        val tileSize = json["tile size"]
        this.tileSize = GridPoint2(tileSize.getInt(0), tileSize.getInt(1))

        for (tile in json["icon"])
            tiles.add(Tile(tile))
    }


    fun render(batch: Batch, texture: TextureRegion, transform: Matrix3) {
        val transform4 = Matrix4()
        transform4.set(transform)
        // mulLeft puts the batch's matrix on the left, so the icon transform is applied first and
        // then the batch's existing transform.
        transform4.mulLeft(batch.transformMatrix)

        // The caller's matrix is copied before the swap so it can be restored after drawing.
        val oldTransform = batch.transformMatrix.cpy()
        batch.transformMatrix = transform4

        for (tile in tiles) {
            // For example, tile (2, 1) with a 16x16 tile size cuts the region starting at pixel
            // (32, 16), 16 wide and 16 high.
            val tileImage = TextureRegion(
                    texture,
                    tile.tile.x * tileSize.x,
                    tile.tile.y * tileSize.y,
                    tileSize.x,
                    tileSize.y
            )
            batch.draw(tileImage, tile.position.x, tile.position.y)
        }

        batch.transformMatrix = oldTransform
    }


    private class Tile(json: JsonValue) {
        val position: Vector2
        val tile: GridPoint2

        init {
            // A missing "tile" or "position" field defaults to (0, 0).
            tile = if (json.has("tile")) {
                val tile = json["tile"]
                GridPoint2(tile.getInt(0), tile.getInt(1))
            } else {
                GridPoint2(0, 0)
            }
            if (json.has("position")) {
                val position = json["position"]
                this.position = Vector2(position.getFloat(0), position.getFloat(1))
            } else {
                position = Vector2(0f, 0f)
            }
        }
    }


    companion object {
        private var nameToIcon: MutableMap<String, ItemIcon> = HashMap()

        @JvmStatic
        fun loadFromJson(json: JsonValue) {
            // Each child of the JSON object is one icon, keyed by its field name; a repeated name
            // replaces the earlier icon.
            for (element in json) {
                val icon = ItemIcon(element.name(), element)
                nameToIcon[element.name()] = icon
            }
        }

        operator fun get(name: String): ItemIcon? = nameToIcon[name]
    }
}
