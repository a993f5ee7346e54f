/*
 * Draws the head, picking the frame with the model's face index, which the emote classes set. The
 * frame list is built from a per-skin-color JSON file through SpriteAnimation and rebuilt only
 * when the skin color changes.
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

class PlayerHead : PlayerPart {

    private lateinit var animation: List<AnimationFrame>
    private var lastSkinColor = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The isInitialized check forces a load on the first draw, even when the skin color equals
        // the initial 0.
        if (!::animation.isInitialized || lastSkinColor != model.skinColor) {
            val sprites = assets.sprites
            // The file path ends in "head" plus the color number, so skinColor 3 reads head3.json.
            // The file is parsed again on every color change.
            animation = SpriteAnimation(sprites, JsonReader().parse(Gdx.files.internal("defaultPack/sprites/player/head${model.skinColor}.json"))).animation
            lastSkinColor = model.skinColor
        }
        // A face index outside the list's range throws on List.get.
        val frame = animation[model.face]
        batch.draw(transform, frame.region, frame.origin.x + model.bodyX + 11f,
                frame.origin.y + model.bodyY - 15f)
    }
}
