/*
 * Draws the left arm, picking the frame with model.leftArmFrame, which FacepalmEmote sets to 15.
 * The frame list comes from a per-skin-color JSON file and is rebuilt only when the skin color
 * changes.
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

class PlayerLeftArm : PlayerPart {

    private lateinit var animation: List<AnimationFrame>
    private var lastSkinColor = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The isInitialized check forces a load on the first draw, even when the skin color equals
        // the initial 0.
        if (!::animation.isInitialized || lastSkinColor != model.skinColor) {
            val sprites = assets.sprites
            // The path ends in "leftArm" plus the color number, so skinColor 1 reads
            // leftArm1.json.
            animation = SpriteAnimation(sprites, JsonReader().parse(Gdx.files.internal("defaultPack/sprites/player/leftArm${model.skinColor}.json"))).animation
            lastSkinColor = model.skinColor
        }
        // The list must have more than leftArmFrame entries. Otherwise List.get throws.
        val frame = animation[model.leftArmFrame]
        batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                frame.origin.y + model.bodyY - 15f)
    }
}
