/*
 * Common contract for each drawable layer of the player, drawn with a shared transform from one
 * model state.
 */
package com.rennevio.multiworlds.entity.player.view.part

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.entity.player.view.PlayerModel
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

interface PlayerPart {

    fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel)
}
