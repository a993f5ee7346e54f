/*
 * Draws the front clothing animation of the item in the hat slot, using the model's legFrame
 * index. The list is cached by item id.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerHat : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    /**
     * Starting at -1, any slot value other than -1 triggers a lookup on the first draw.
     */
    private var hatId: Short = -1

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        if (model.clothes[ClothingGroup.HAT] != hatId) {
            hatId = model.clothes[ClothingGroup.HAT]
            animation = ItemData[hatId].clothingAnimation
        }
        // A null clothingAnimation means there is no drawing. An index past the list's end throws.
        animation?.let {
            val frame = it[model.legFrame]
            batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                    frame.origin.y + model.bodyY - 15f)
        }
    }
}
