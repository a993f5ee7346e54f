/*
 * Draws the hair item's icon sprite at a fixed offset from the body. The sprite is cached by the
 * item id in the hair slot and reloaded only when that id changes.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerHair : PlayerPart {

    private var hairSprite: TextureRegion? = null
    private var hairId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        if (model.clothes[ClothingGroup.HAIR] != hairId) {
            hairId = model.clothes[ClothingGroup.HAIR]
            // An item with no iconPath leaves hairSprite null, and then nothing is drawn.
            hairSprite = ItemData[hairId].iconPath?.let { assets.getSprite(it) }
        }
        hairSprite?.let {
            // The sprite is placed 7 left of and 17 above the body position.
            batch.draw(transform, it, model.bodyX - 7, model.bodyY + 17)
        }
    }
}
