/*
 * Picks one of two TileData branches at render time by testing a named predicate on a block layer.
 * The constructor reads an optional relative offset, requires both a 'true' and a 'false' branch,
 * and maps the 'function' string to one CompareBlockFunction, with unknown names mapped to one
 * that always returns false. renderInternal passes the rendered block as the first position and
 * that block shifted by the offset as the second, then renders the chosen branch with the same
 * state. Most predicates first check whether the second position lies outside the layer and return
 * a fixed answer there.
 */
package com.rennevio.multiworlds.data.update.tile

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.block.button.ButtonBlock
import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoor
import com.rennevio.multiworlds.block.timer.TimerBlock
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.resource.Buttons
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.BlockLayer

class FunctionTileData(json: JsonValue) : TileData(json) {

    private val onTrue: TileData
    private val onFalse: TileData
    /**
     * Offset from the rendered block to the compared block; left at 0, 0 the block is compared
     * with itself.
     */
    private var relativeX = 0
    private var relativeY = 0

    private var function: CompareBlockFunction? = null

    init {
        if (json.has("relative position")) {
            val relativePosition = json.get("relative position")
            relativeX = relativePosition.getInt(0)
            relativeY = relativePosition.getInt(1)
        }

        // Both branches are required, so a null from TileData.create throws during construction.
        onTrue = TileData.create(json.get("true"))!!
        onFalse = TileData.create(json.get("false"))!!

        function = when (val functionName = json.getString("function")) {
            "button" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    // This predicate ignores the second position and reads only the rendered
                    // block.
                    val block1 = layer.getBlock(x1, y1)
                    if (block1 is ButtonBlock) {
                        val buttonGroup = ItemData.getBlock(block1.id).buttonGroup
                        val world = WorldProvider.get()
                        val buttons = world.resources[Buttons::class.java] as Buttons
                        // The result is pressed xor openByDefault, so a button with openByDefault
                        // set gives true while its group is not pressed and false once it is.
                        return buttons.isPressed(
                            buttonGroup
                        ) xor block1.openByDefault
                    }
                    if (block1 is TimerBlock) {
                        // Timer blocks report their own open state; every other block type gives
                        // false.
                        return block1.isOpen()
                    }
                    return false
                }
            }
            "is chiseled" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        return false
                    // True only when the placement byte at the second position equals 1; positions
                    // outside the layer give false.
                    return layer.getPlacement(x2, y2) == 1.toByte()
                }
            }
            "same button" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    // Outside the layer counts as a match, so tiles at the layer edge take the
                    // 'true' branch.
                    if (layer.isOutside(x2, y2))
                        return true
                    val block1 = layer.getBlock(x1, y1)
                    val block2 = layer.getBlock(x2, y2)

                    // Different ids never match; equal ids match unless both are buttons whose
                    // openByDefault values differ.
                    if (block1.id != block2.id)
                        return false

                    if (block1 is ButtonBlock && block2 is ButtonBlock) {
                        return block1.openByDefault == block2.openByDefault
                    }

                    return true
                }
            }
            "same origin" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        return false
                    // Compares the origins stored for both cells by value, with positions outside
                    // the layer giving false.
                    return layer.getOrigin(x1, y1) == layer.getOrigin(x2, y2)
                }
            }
            "same origin block" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        return true
                    val block1 = layer.getBlock(x1, y1).id
                    val block2 = layer.getBlock(x2, y2).id
                    // GridPoint2.sub changes a point in place, so each origin is copied first;
                    // subtracting the cell turns it into an offset, e.g. origin (5,5) at cell
                    // (3,4) and origin (6,5) at cell (4,4) both give (2,1) and match when the ids
                    // agree.
                    val origin1 = GridPoint2(layer.getOrigin(x1, y1)).sub(x1, y1)
                    val origin2 = GridPoint2(
                        layer.getOrigin(x2, y2)
                    ).sub(x2, y2)
                    return block1 == block2 && origin1 == origin2
                }
            }
            "solid" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        return false
                    val block2 = layer.getBlock(x2, y2).id
                    // Only the block definition at the second position is checked; the rendered
                    // block itself does not affect the result.
                    return ItemData.getBlock(block2).isSolid
                }
            }
            "same block" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        // The layer edge counts as the same block, so tiles at the border take the
                        // 'true' branch.
                        return true
                    val block1 = layer.getBlock(x1, y1).id
                    val block2 = layer.getBlock(x2, y2).id
                    return block1 == block2
                }
            }
            "is open" -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ): Boolean {
                    if (layer.isOutside(x2, y2))
                        return false
                    val block = layer.getBlock(x2, y2)
                    // Only a SidewaysDoor can report open; every other block and any position
                    // outside the layer give false.
                    if (block is SidewaysDoor) {
                        return block.isOpen
                    }
                    return false
                }
            }
            else -> object : CompareBlockFunction {
                override fun compare(
                    layer: BlockLayer,
                    x1: Int,
                    y1: Int,
                    x2: Int,
                    y2: Int
                ) = false
            }
        }
    }

    override fun renderInternal(batch: MySpriteBatch, state: TileDataState) {
        // init assigns function for every name, including unknown ones, so the !! holds after
        // construction.
        val s = if (function!!.compare(
                state.layer, state.blockX, state.blockY,
                state.blockX + relativeX, state.blockY + relativeY
            )
        ) onTrue else onFalse
        // The chosen branch gets the unchanged state, so a nested function tile measures its own
        // offset from the same block.
        s.render(batch, state)
    }

    interface CompareBlockFunction {
        fun compare(layer: BlockLayer, x1: Int, y1: Int, x2: Int, y2: Int): Boolean
    }
}
