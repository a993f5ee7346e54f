/*
 * Shows a centered label in a thin black box that ignores touches, placed so its horizontal center
 * is at x and its bottom edge is 25 below y, both at creation and after each moveTo.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.util.Assets

class SmallPopUpText constructor(assets: Assets, message: String, x: Float, y: Float) : Table() {

    init {
        val label = Label(message, assets.skin, "body")
        label.setAlignment(Align.center)

        add(label).center().padLeft(2f).padRight(2f)

        val blackGuiBox = NinePatch(assets.getSprite("blackGuiBox"), 2, 2, 2, 2)
        background = NinePatchDrawable(blackGuiBox)

        touchable = Touchable.disabled
        pack()

        // pack must run first so that width is known. A width of 40 at x 100 puts the left edge at
        // 80.
        setPosition(x - width / 2, y - 25f)
    }

    fun moveTo(x: Float, y: Float) {
        setPosition(x - width / 2, y - 25f)
    }
}
