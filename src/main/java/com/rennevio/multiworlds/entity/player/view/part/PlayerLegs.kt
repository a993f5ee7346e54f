/*
 * Draws the player's bare legs from a sprite animation read from a JSON file chosen by skin color.
 * The animation is reloaded only when the color changes, and the frame is picked by the model's
 * leg frame.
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

class PlayerLegs : PlayerPart {

    private var animation: List<AnimationFrame>? = null
    private var lastSkinColor = 0

    override fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The null check forces a load on the first call even though lastSkinColor starts at 0.
        // For skin color 3, the file read is legs3.json.
        if (animation == null || lastSkinColor != model.skinColor) {
            animation = SpriteAnimation(
                assets.sprites,
                JsonReader().parse(Gdx.files.internal("defaultPack/sprites/player/legs${model.skinColor}.json"))
            ).animation
            lastSkinColor = model.skinColor
        }
        // Indexing by legFrame throws if the frame is past the end of the loaded list.
        val frame = animation!![model.legFrame]
        batch.draw(
            transform,
            frame.region,
            frame.origin.x + model.bodyX + 11f,
            frame.origin.y + model.bodyY - 15f
        )
    }
}
