/*
 * Sets the model's face index to 8 on every frame the inherited emote timer runs.
 */
package com.rennevio.multiworlds.entity.player.view.animation.emotes

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class EvilEmote : BaseEmote() {
    override fun frame(model: PlayerModel) {
        super.frame(model)
        model.face = 8
    }
}
