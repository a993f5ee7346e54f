package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup

/**
 * Contains popups which may be vertically stacked.
 */
class PopUpContainer : VerticalGroup() {

    init {
        // Pop-ups stack from the bottom-left corner, 8 px in from the edges.
        left()
        bottom()
        pad(8f)
        setFillParent(true)
    }
}
