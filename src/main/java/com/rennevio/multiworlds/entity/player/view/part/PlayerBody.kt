/*
 * Draws the body sprite at the model's body position. The sprite is chosen by skin color and
 * reloaded only when the color changes.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerBody : PlayerPart {

    private var bodySprite: TextureRegion? = null
    private var lastSkinColor = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The null check forces a load on the first draw, even when the skin color equals the
        // initial 0.
        if (bodySprite == null || lastSkinColor != model.skinColor) {
            // The sprite name is "body" followed by the color number, so skinColor 2 gives
            // "body2".
            bodySprite = assets.getSprite("body${model.skinColor}")
            lastSkinColor = model.skinColor
        }
        // By this point the block above has assigned the sprite.
        batch.draw(transform, bodySprite!!, model.bodyX, model.bodyY)
    }
}
