/*
 * Sets the model's face index to 1 on every frame the inherited emote timer runs.
 */
package com.rennevio.multiworlds.entity.player.view.animation.emotes

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class HappyEmote : BaseEmote() {
    override fun frame(model: PlayerModel) {
        super.frame(model)
        model.face = 1
    }
}
