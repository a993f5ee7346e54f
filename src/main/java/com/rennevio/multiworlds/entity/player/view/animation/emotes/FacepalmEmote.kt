/*
 * After the base timer step, sets face index 4 and left arm frame 15 on every emote frame.
 */
package com.rennevio.multiworlds.entity.player.view.animation.emotes

import com.rennevio.multiworlds.entity.player.view.PlayerModel

class FacepalmEmote : BaseEmote() {
    override fun frame(model: PlayerModel) {
        super.frame(model)
        model.face = 4
        model.leftArmFrame = 15
    }
}
