/*
 * Shows a wrapped, 300-pixel-wide message in a nine-patch box that ignores touches, keeps it fully
 * visible for five seconds of act time, then fades it out over half a second in draw and removes
 * it from its parent.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.util.Assets

class PopUpText constructor(assets: Assets, message: String) : Table() {

    /**
     * Seconds accumulated by act, which draw reads to work out the fade.
     */
    private var timer: Float = 0f

    init {
        val label = Label(message, assets.skin)
        label.setWrap(true)
        label.setAlignment(Align.left)

        add(label).width(300f).left().pad(3f)

        val smallGuiBox = NinePatch(assets.getSprite("smallGuiBox"), 6, 5, 6, 5)
        background = NinePatchDrawable(smallGuiBox)

        touchable = Touchable.disabled
        pack()
    }

    override fun act(delta: Float) {
        timer += delta
    }

    override fun draw(batch: Batch?, parentAlpha: Float) {
        // The fade grows by 2 per second after 5 seconds: a timer of 5.25 gives 0.5 and so alpha
        // 0.5, and at 5.5 it reaches 1 and the popup removes itself.
        val disappear = Math.max(0f, timer - 5f) * 2f
        if (disappear >= 1f) {
            remove()
            return
        }
        color = Color(1f, 1f, 1f, 1f - disappear)
        super.draw(batch, parentAlpha)
    }
}
