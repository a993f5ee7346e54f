/*
 * Block that draws a dressed player model at its origin cell, taking its label and outfit from a
 * message. Each read replaces the label and the whole clothes list. Render draws the base block
 * first and then the model on top, mirroring the model when the placement byte is 1.
 */
package com.rennevio.multiworlds.block.mannequin

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.view.Clothes
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.entity.player.view.PlayerRenderer
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.hasBlockAccess

class Mannequin(type: BlockType) : InteractableBlock(type) {

    private val renderer = PlayerRenderer()
    private val clothes = Clothes()
    private val model = PlayerModel(clothes)

    init {
        model.skinColor = 5
        model.canBeNaked = true
    }

    override val canUse: Boolean = true

    override val canEdit: Boolean = true

    override var label: String = ""

    override fun read(message: Message, pos: GridPoint2) {
        label = message.readColoredString()
        val clothingCount = message.readByte()
        // Clothes are cleared first, so a repeated read does not add items to the earlier outfit.
        clothes.clear()
        // The count is one byte and the range starts at 1, so a count of zero or below reads no
        // items.
        for (i in 1..clothingCount) {
            val item = message.readShort()
            clothes.wear(item)
        }
    }

    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        // With access, an empty Runnable is returned because nothing was changed that needs
        // reverting.
        if (!hasBlockAccess(world, player, pos.x, pos.y, shape)) return null
        return Runnable { }
    }

    override fun render(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int, dx: Float, dy: Float) {
        super.render(batch, assets, layer, x, y, dx, dy)
        // Only the origin cell draws the model, so a block covering several cells draws it once.
        if (layer.isOrigin(x, y)) {
            val m = Matrix3()
            // For origin (3, 4), the model is placed at pixel (53, 66).
            m.setToTranslation(x * 16f + 5f, y * 16f + 2f)
            if (layer.getPlacement(x, y) == 1.toByte()) {
                // After the flip, a local x of 0 lands at +6 and a local x of 6 lands at +0, so a
                // 0 to 6 span stays in the same place.
                m.scale(-1f, 1f)
                m.translate(-6f, 0f)
            }
            renderer.draw(assets, batch, m, model)
        }
    }
}
