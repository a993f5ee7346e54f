/*
 * Parses named grid shapes from JSON row strings, where 'o' marks the origin cell and 'r' marks
 * reference cells, and keeps each parsed shape in a shared name-keyed registry. load fills a flat
 * list in the layout x + y * width, with y counted up from the last row string, and get(x, y)
 * reads that same layout. The mirror getter builds a horizontally flipped copy from the current
 * cells on first read and caches it, and load does not reset that cache.
 */
package com.rennevio.multiworlds.data.item.shape

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonValue

class BlockShape(
    val name: String
) {
    private val blocks = ArrayList<Block?>()

    var width: Int = 0
    var height: Int = 0
    var originX: Int = 0
    var originY: Int = 0

    /**
     * Uses float division, so a width of 3 gives a center x of 1.5 rather than 1.
     */
    val center: Vector2
            get() = Vector2(width / 2f, height / 2f)

    // Horizontally flipped copy of this shape, built on first access
    var mirror: BlockShape? = null
            private set
            get() {
                field?.let { return it }

                val mirror = BlockShape(name)
                mirror.width = width
                mirror.height = height

                // The origin column is reflected: with width 5 and originX 1 the mirror's originX
                // is 5 - 1 - 1 = 3.
                mirror.originX = width - originX - 1
                mirror.originY = originY

                for (x in 0 until width * height)
                    mirror.blocks.add(null)

                for (x in 0 until width)
                    for (y in 0 until height)
                        // Each cell takes the one in the reflected column of the same row, so with
                        // width 4, column 0 reads source column 3.
                        mirror.blocks[x + y * width] = blocks[width - x - 1 + y * width]

                field = mirror

                return field
            }

    /**
     * Callers must keep x in 0 until width; an x past width reads a cell from the next row instead
     * of failing.
     */
    operator fun get(x: Int, y: Int): Block? {
        return blocks[x + width * y]
    }

    fun load(json: JsonValue) {
        // Width is the longest row string, so shorter rows keep EMPTY cells at their right end.
        height = json.size

        var width = 0

        for (row in json)
            width = Math.max(width, row.asString().length)

        this.width = width

        blocks.clear()

        for (x in 0 until width * height)
            blocks.add(null)

        for (x in blocks.indices)
            blocks[x] = Block.EMPTY

        // Rows are listed top to bottom, while y grows upwards
        for (y in 0 until height) {
            val row = json.getString((height - y - 1))

            for (x in row.indices) {
                // Any other character leaves the cell EMPTY; with several 'o' the last one scanned
                // wins, and with none the origin keeps its earlier value (0 for a new shape).
                if (row[x] == 'r')
                    blocks[x + y * this.width] = Block.REFERENCE
                if (row[x] == 'o') {
                    blocks[x + y * this.width] = Block.ORIGIN
                    originX = x
                    originY = y
                }
            }
        }
    }

    companion object {
        private var nameToShape: MutableMap<String, BlockShape> = HashMap()

        @JvmStatic
        fun loadFromJson(json: JsonValue) {
            for (shapeJson in json) {
                val shape = BlockShape(shapeJson.name())
                shape.load(shapeJson)
                // A repeated name replaces the shape stored earlier.
                nameToShape[shapeJson.name()] = shape
            }
        }

        @JvmStatic
        operator fun get(name: String): BlockShape? {
            return nameToShape[name]
        }
    }

    enum class Block {
        EMPTY,
        ORIGIN,
        REFERENCE
    }
}
