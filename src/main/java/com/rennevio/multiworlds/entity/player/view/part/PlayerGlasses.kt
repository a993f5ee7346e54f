/*
 * Draws the clothing animation of the item in the glasses slot, picking the frame with the model's
 * legFrame index. The animation is cached by item id and looked up again only when the slot's id
 * changes.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerGlasses : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var glassesId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // glassesId starts at 0, so if the slot holds 0 on the first draw no lookup happens and
        // nothing is drawn.
        if (model.clothes[ClothingGroup.GLASSES] != glassesId) {
            glassesId = model.clothes[ClothingGroup.GLASSES]
            animation = ItemData[glassesId].clothingAnimation
        }
        animation?.let {
            val frame = it[model.legFrame]
            // The frame is placed at its own origin plus the body position, shifted by 11 in x and
            // -15 in y.
            batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                    frame.origin.y + model.bodyY - 15f)
        }
    }
}
