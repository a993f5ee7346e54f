/*
 * Sets the model's face index to 9 on every frame the inherited emote timer runs.
 */
package com.rennevio.multiworlds.entity.player.view.animation.emotes

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class AngryEmote : BaseEmote() {
    override fun frame(model: PlayerModel) {
        super.frame(model)
        model.face = 9
    }
}
