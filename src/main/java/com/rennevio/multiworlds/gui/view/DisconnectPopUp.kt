/*
 * Builds a pop-up saying the player disconnected, with one button and no close button or dimmed
 * backdrop. Clicking the button calls popFirst on GameProvider.get() and then removes the pop-up
 * from its stage.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.GameProvider

class DisconnectPopUp(assets: Assets) : GuiPopUp() {

    init {

        val skin = assets.skin

        val innerTable = Table()

        innerTable.apply {
            defaults().grow().pad(2f)
            row()
            add(Label("You have disconnected...", skin))
            row()
            add(TextButton("Go back to main menu", skin).apply {

                addListener(object : ClickListener() {
                    override fun clicked(e: InputEvent, x: Float, y: Float) {
                        GameProvider.get().popFirst()
                        closePopUp()
                    }
                })
            })
        }

        // Passing closable as false leaves out the close button and the click-absorbing
        // background, so the button is the only way to dismiss the pop-up.
        build(assets, innerTable, false)
    }
}
