/*
 * A table whose background is the verticalSeparator sprite as a nine-patch with fixed 1-pixel top
 * and bottom edges and no fixed side columns.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets

class VerticalSeparator constructor(assets: Assets) : Table() {

    init {
        val ninePatch = NinePatch(assets.getSprite("verticalSeparator"), 0, 0, 1, 1)
        val background = NinePatchDrawable(ninePatch)
        this.background = background
    }
}
