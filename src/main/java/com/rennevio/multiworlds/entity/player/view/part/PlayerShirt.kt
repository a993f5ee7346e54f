/*
 * Draws the shirt body layer from the worn shirt item's first clothing animation, indexed by the
 * right arm frame. When the shirt has no animation and the model may not be naked, it falls back
 * to the undershirt item.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerShirt : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    /**
     * Starts at -1 so that the first draw always performs the lookup.
     */
    private var shirtId: Short = -1

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        if (model.clothes[ClothingGroup.SHIRT] != shirtId) {
            shirtId = model.clothes[ClothingGroup.SHIRT]
            animation = ItemData[shirtId].clothingAnimation
            // This fallback is chosen only when the shirt id changes; toggling canBeNaked alone
            // keeps the cached frames.
            if (animation == null && !model.canBeNaked) {
                animation = ItemData[ItemData.getID("undershirt")].clothingAnimation
            }
        }
        if (animation != null) {
            val frame = animation!![model.rightArmFrame]
            batch.draw(
                transform,
                frame.region,
                frame.origin.x + model.bodyX + 11f,
                frame.origin.y + model.bodyY - 15f
            )
        }
    }
}
