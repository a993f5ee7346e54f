/*
 * Pop-up GUI showing a single "Loading..." label in the skin's "body" style, built through
 * GuiPopUp.build.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.util.Assets

class LoadingScreen(assets: Assets): GuiPopUp() {

    init {
        val table = Table()

        table.add(Label("Loading...", assets.skin, "body"))

        build(assets, table, true)
    }
}
