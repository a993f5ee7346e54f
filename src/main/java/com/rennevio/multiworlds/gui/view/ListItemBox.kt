/*
 * Gives a table the listItemBox sprite as a nine-patch background, whose 6-pixel borders on every
 * side keep their size while the middle stretches.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets

class ListItemBox(assets: Assets) : Table() {

    init {
        val ninePatch = NinePatch(assets.getSprite("listItemBox"), 6, 6, 6, 6)
        val background = NinePatchDrawable(ninePatch)
        this.background = background
    }

}
