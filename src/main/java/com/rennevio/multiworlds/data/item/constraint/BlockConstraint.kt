/*
 * Checks whether a named block sits at a fixed offset from a grid position, reading the block name
 * and offset from JSON.
 */
package com.rennevio.multiworlds.data.item.constraint

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.Foreground

class BlockConstraint(json: JsonValue) : Constraint {
    private val blockID: Short
    private val delta: GridPoint2

    init {
        val name = json.getString("block")
        // The name is turned into an ID once here, so each check compares IDs only.
        blockID = ItemData.getID(name)

        val delta = json["delta"]
        // "delta" must be a two-element array; for example, [0, -1] checks the cell one below (x,
        // y).
        this.delta = GridPoint2(delta.getInt(0), delta.getInt(1))
    }

    override fun isSatisfied(world: World, x: Int, y: Int): Boolean {
        // The layer is picked by the target block's own isForeground flag, so a background block
        // is looked up in Background.
        val layer: BlockLayer = when (ItemData.getBlock(blockID).isForeground) {
            true -> world.resources.get(Foreground::class.java) as Foreground
            false -> world.resources.get(Background::class.java) as Background
        }
        val block = layer.getBlock(x + delta.x, y + delta.y)
        return block.id == blockID
    }
}
