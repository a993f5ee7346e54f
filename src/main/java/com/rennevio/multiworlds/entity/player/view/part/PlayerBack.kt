/*
 * Draws the clothing animation of the item in the back slot, picking the frame with the model's
 * wings frame index. The animation list is cached together with the item id it came from and is
 * looked up again only when that id changes.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerBack : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var itemId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // itemId starts at 0, so if the slot holds 0 on the first draw no lookup happens and
        // nothing is drawn.
        if (model.clothes[ClothingGroup.BACK] != itemId) {
            itemId = model.clothes[ClothingGroup.BACK]
            animation = ItemData[itemId].clothingAnimation
        }
        // A null clothingAnimation means there is no drawing for this item.
        animation?.let {
            val frame = it[model.wingsFrame]
            batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                    frame.origin.y + model.bodyY - 15f)
        }
    }
}
