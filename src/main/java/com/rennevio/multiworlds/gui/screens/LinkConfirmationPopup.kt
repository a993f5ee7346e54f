/*
 * Shows a confirmation box over the stage before an external invite link is opened in the system
 * browser. The init block builds one table with a wrapped warning label above Continue and Close
 * buttons. It sets that table as this container's only actor and makes the container fill its
 * parent. Both buttons end in disposeContainer, which removes the popup, makes the supplied button
 * touchable again and shows the previous screen. Continue first tries the browser, and only when
 * the desktop supports the browse action.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.manager.LocalizationManager
import java.awt.Desktop
import java.net.URL

class LinkConfirmationPopup(
    assets: Assets,
    private val stage: Stage,
    private val button: Button,
    private val previousScreen: Any
) : Container<Table>() {

    init {
        // Clears keyboard and scroll focus so that actors behind the popup do not keep receiving
        // input while it is open.
        stage.unfocusAll()

        val skin = assets.skin

        val localizationManager = LocalizationManager.getInstance()

        val warningLabel = Label(localizationManager.getText("warning.label.text"), skin, "body")
        warningLabel.color = Color.ORANGE
        warningLabel.wrap = true

        val continueButton = TextButton(localizationManager.getText("continue.button.text"), skin, "body")
        continueButton.addListener(object : ClickListener() {

            override fun clicked(e: InputEvent, x: Float, y: Float) {

                val discordInviteUrl = URL("https://discord.gg/EXAMPLE")

                // Desktop.getDesktop is called only after isDesktopSupported, because it throws on
                // platforms without desktop support.
                val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                    // A failed launch is only printed, and the popup still closes below.
                    try {
                        desktop.browse(discordInviteUrl.toURI())
                    } catch (exc: Exception) {
                        exc.printStackTrace()
                    }
                }

                disposeContainer()
            }
        })

        val closeButton = TextButton(localizationManager.getText("close.button.text"), skin, "body")
        closeButton.addListener(object : ClickListener() {

            override fun clicked(e: InputEvent, x: Float, y: Float) {

                disposeContainer()
            }
        })

        val table = Table()
        table.defaults().width(225f).pad(10f)
        // width(0f) with fill and colspan(2) lets the wrapping label take the width of both
        // 225-wide button columns instead of its unwrapped text width.
        table.add(warningLabel).width(0f).left().expand().fill().colspan(2)
        table.row()
        table.add(continueButton)
        table.add(closeButton)

        val patch = NinePatch(assets.getSprite("inventoryBox"), 9, 9, 9, 9)
        table.background = NinePatchDrawable(patch)

        table.align(Align.center)
        setActor(table)
        setFillParent(true)
    }

    fun disposeContainer() {

        this.remove()
        // Re-enables the button passed in, so it can be clicked again once the popup is gone.
        button.touchable = Touchable.enabled

        (previousScreen as GuiScreen).show()
    }

}
