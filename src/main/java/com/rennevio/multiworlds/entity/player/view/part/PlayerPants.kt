/*
 * Draws the player's pants layer from the worn pants item's clothing animation, indexed by the leg
 * frame. When the pants have no animation and the model may not be naked, it uses the underpants
 * item instead.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerPants : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    /**
     * Starts at -1 so that the first draw looks up whatever id is worn.
     */
    private var pantsId: Short = -1

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        if (model.clothes[ClothingGroup.PANTS] != pantsId) {
            pantsId = model.clothes[ClothingGroup.PANTS]
            animation = ItemData[pantsId].clothingAnimation
            // The fallback is decided only when the pants id changes, so a later change to
            // canBeNaked alone does not add or remove the underpants.
            if (animation == null && !model.canBeNaked) {
                animation = ItemData[ItemData.getID("underpants")].clothingAnimation
            }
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
