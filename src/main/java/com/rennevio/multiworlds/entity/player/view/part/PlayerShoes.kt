/*
 * Draws the worn shoes from the shoe item's clothing animation, indexed by the leg frame, and
 * caches the frames per shoe id. Shoes have no fallback, so a missing animation draws nothing.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerShoes : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var shoesId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The item is looked up again only when the worn id differs from the cached one, which
        // starts at 0.
        if (model.clothes[ClothingGroup.SHOES] != shoesId) {
            shoesId = model.clothes[ClothingGroup.SHOES]
            animation = ItemData[shoesId].clothingAnimation
        }
        if (animation != null) {
            val frame = animation!![model.legFrame]
            batch.draw(
                transform,
                frame.region,
                frame.origin.x + model.bodyX + 11f,
                frame.origin.y + model.bodyY - 15f
            )
        }
    }
}
