package com.rennevio.multiworlds.gui.view.crafting

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.manager.SpriteManager

/**
 * Horizontal rule between parts of a recipe. Only the middle stretches; the one-pixel left and
 * right columns keep their size as the separator grows.
 */
class Separator : Table() {

    init {
        background = NinePatchDrawable(NinePatch(SpriteManager.instance.getSprite("separator"), 1, 1, 0, 0))
    }
}
