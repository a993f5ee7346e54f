/*
 * Draws a player from a PlayerModel by passing it to a fixed sequence of PlayerPart objects, all
 * sharing one batch and transform. While the parts draw, the model's color is applied as the batch
 * tint, and the batch's previous color is put back afterwards.
 */
package com.rennevio.multiworlds.entity.player.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.entity.player.view.part.PlayerBack
import com.rennevio.multiworlds.entity.player.view.part.PlayerBody
import com.rennevio.multiworlds.entity.player.view.part.PlayerGlasses
import com.rennevio.multiworlds.entity.player.view.part.PlayerHair
import com.rennevio.multiworlds.entity.player.view.part.PlayerHat
import com.rennevio.multiworlds.entity.player.view.part.PlayerHatBack
import com.rennevio.multiworlds.entity.player.view.part.PlayerHead
import com.rennevio.multiworlds.entity.player.view.part.PlayerLeftArm
import com.rennevio.multiworlds.entity.player.view.part.PlayerLeftSleeve
import com.rennevio.multiworlds.entity.player.view.part.PlayerLegs
import com.rennevio.multiworlds.entity.player.view.part.PlayerPants
import com.rennevio.multiworlds.entity.player.view.part.PlayerPart
import com.rennevio.multiworlds.entity.player.view.part.PlayerRightArm
import com.rennevio.multiworlds.entity.player.view.part.PlayerShirt
import com.rennevio.multiworlds.entity.player.view.part.PlayerShoes
import com.rennevio.multiworlds.entity.player.view.part.PlayerTool
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class PlayerRenderer {
    private val parts: ArrayList<PlayerPart> = arrayListOf()

    /**
     * The order of this list is the draw order, so each part is painted over the ones added before
     * it: the back goes first and the left arm and sleeve go last.
     */
    init {
        parts.add(PlayerBack())
        parts.add(PlayerLegs())
        parts.add(PlayerRightArm())
        parts.add(PlayerHatBack())
        parts.add(PlayerBody())
        parts.add(PlayerHead())
        parts.add(PlayerShoes())
        parts.add(PlayerPants())
        parts.add(PlayerShirt())
        parts.add(PlayerGlasses())
        parts.add(PlayerHair())
        parts.add(PlayerHat())
        parts.add(PlayerTool())
        parts.add(PlayerLeftArm())
        parts.add(PlayerLeftSleeve())
    }

    /**
     * Draws playermodel
     */
    fun draw(assets: Assets, batch: MySpriteBatch, transform: Matrix3, model: PlayerModel) {
        // The color is copied so the saved value stays the same when the batch color is changed
        // below.
        val last = Color(batch.color)
        // A white model leaves the batch's current tint as it is, so parts draw with whatever
        // color the caller set.
        if (model.color != Color.WHITE)
            batch.color = model.color
        for (part in parts)
            part.draw(assets, batch, transform, model)
        // Restoring the saved color keeps the model's tint from carrying over to later draws on
        // the same batch.
        batch.color = last
    }
}
