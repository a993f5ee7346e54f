/*
 * Shows a chosen achievement icon: read takes the icon's column and row from a message, and render
 * draws either the type's usual sprite or that icon cut from the achievements sheet.
 */
package com.rennevio.multiworlds.block.achievement

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.BlockLayer

class AchievementBlock(type: BlockType) : Block(type) {
    private var iconX = 0
    private var iconY = 0

    override val canEdit = true

    /**
     * Reads two shorts, column before row.
     */
    override fun read(message: Message, pos: GridPoint2) {
        iconX = message.readShort().toInt()
        iconY = message.readShort().toInt()
    }

    override fun render(batch: MySpriteBatch, assets: Assets, layer: BlockLayer, x: Int, y: Int, dx: Float, dy: Float) {
        // Column 0 with row 0 means no icon is set, so the usual sprite is drawn.
        if (iconX == 0 && iconY == 0) {
            super.render(batch, assets, layer, x, y, dx, dy)
        } else {
            // The icon is drawn only at cells layer.isOrigin accepts; other cells draw nothing.
            if (layer.isOrigin(x, y)) {
                var region: TextureRegion = assets.getSprite("achievements")
                // Icons are 32 by 40 pixels, so icon (2, 1) starts at pixel (64, 40).
                region = TextureRegion(region, iconX * 32, iconY * 40, 32, 40)
                batch.draw(region, x * 16 + dx, y * 16 + dy)
            }
        }
    }
}
