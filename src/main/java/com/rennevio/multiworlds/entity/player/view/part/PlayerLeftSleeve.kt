/*
 * Draws the left-arm layer of the player's shirt from the shirt item's second clothing animation.
 * It picks the frame by the left arm frame and places it with the body offset that every part here
 * applies.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerLeftSleeve : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var shirtId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The frame list is cached per shirt id and is looked up again only when the worn shirt
        // changes. If that shirt has no second animation, nothing is drawn.
        if (model.clothes[ClothingGroup.SHIRT] != shirtId) {
            shirtId = model.clothes[ClothingGroup.SHIRT]
            animation = ItemData[shirtId].clothingAnimation2
        }
        if (animation != null) {
            val frame = animation!![model.leftArmFrame]
            batch.draw(
                transform,
                frame.region,
                frame.origin.x + model.bodyX + 11f,
                frame.origin.y + model.bodyY - 15f
            )
        }
    }
}
