/*
 * Gives a table the listItemSeparator sprite as a nine-patch background, which stretches fully
 * sideways while its 4-pixel top and bottom strips stay fixed.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets

class ListItemSeparator(assets: Assets) : Table() {

    init {
        val ninePatch = NinePatch(assets.getSprite("listItemSeparator"), 0, 0, 4, 4)
        val background = NinePatchDrawable(ninePatch)
        this.background = background
    }

}
