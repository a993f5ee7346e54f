/*
 * Draws the held tool using its item's clothing animation at the left arm frame, but only when the
 * held item is a ToolType. Any other item leaves this layer empty.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.item.tool.ToolType
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerTool : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var toolId: Short = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The type check and lookup run only when the held id changes; between changes, the cached
        // frames (or null) are reused on every call.
        if (model.tool != toolId) {
            toolId = model.tool
            animation =
                if (ItemData[toolId] is ToolType)
                    ItemData[toolId].clothingAnimation
                else null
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
