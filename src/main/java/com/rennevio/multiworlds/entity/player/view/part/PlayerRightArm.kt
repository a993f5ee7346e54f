/*
 * Draws the player's bare right arm from a JSON-described sprite animation selected by skin color.
 * The animation is cached until the color changes, and the frame is chosen by the model's right
 * arm frame.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.utils.JsonReader
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.animation.SpriteAnimation
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerRightArm : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var lastSkinColor = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The null test forces the first load even when skin color is 0. For example, color 1
        // reads rightArm1.json from the internal default pack.
        if (animation == null || lastSkinColor != model.skinColor) {
            animation = SpriteAnimation(
                assets.sprites,
                JsonReader().parse(Gdx.files.internal("defaultPack/sprites/player/rightArm${model.skinColor}.json"))
            ).animation
            lastSkinColor = model.skinColor
        }
        val frame = animation!![model.rightArmFrame]
        batch.draw(
            transform,
            frame.region,
            frame.origin.x + model.bodyX + 11f,
            frame.origin.y + model.bodyY - 15f
        )
    }
}
