/*
 * Draws the hat item's second clothing animation, clothingAnimation2, with the same id cache,
 * frame index and offsets as the front hat part. The two parts read the same slot but keep
 * separate caches.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerHatBack : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    /**
     * -1 makes any other slot value trigger a lookup on the first draw.
     */
    private var hatId: Short = -1

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        if (model.clothes[ClothingGroup.HAT] != hatId) {
            hatId = model.clothes[ClothingGroup.HAT]
            // Items without a second animation give null here, and nothing is drawn.
            animation = ItemData[hatId].clothingAnimation2
        }
        animation?.let {
            val frame = it[model.legFrame]
            batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                    frame.origin.y + model.bodyY - 15f)
        }
    }
}
