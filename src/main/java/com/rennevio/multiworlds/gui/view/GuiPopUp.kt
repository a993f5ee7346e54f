/*
 * Wraps a caller's table in a framed pop-up that fills its parent, optionally with a close button
 * and a dimmed backdrop. build packs the table and puts it in a GuiScrollGroup. It then hands that
 * to a single-tab GuiContainer and makes the container this Container's actor. setStage and remove
 * set the player's busyIndicator as the pop-up enters and leaves a stage.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Base container for pop-ups; build() wraps the given table in a GuiContainer filling the parent.
 */
@Suppress("LeakingThis")
open class GuiPopUp : Container<Table>() {

    fun build(assets: Assets, table: Table, closable: Boolean): Cell<Table> {

        val container = GuiContainer()

        val contentTable = Table()

        if (closable) {

            val button = Button(assets.skin)
            val closeRegion = assets.getSprite("closeButton")

            button.add(Image(closeRegion))
                    .width(closeRegion.regionWidth.toFloat())
                    .height(closeRegion.regionHeight.toFloat())

            button.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    closePopUp()
                }
            })

            // Negative top and right padding push the close button 11 pixels out toward the
            // frame's corner. The content row below is pulled up 7 pixels to close the gap.
            contentTable.add(button).right().padTop(-11f).padRight(-11f)
            contentTable.row()
        }

        // Packing first gives the table its preferred size before the scroll pane measures it.
        table.pack()

        contentTable.add(GuiScrollGroup(table)).padTop(if (closable) -7f else 0f).grow().center()
        container.addTab(contentTable)

        // With one tab, GuiContainer.build takes its no-tabs path. The returned cell keeps the box
        // at least 250 wide and at most 350 high, and the scroll group holds anything taller.
        val res = container.build().minWidth(250f).maxHeight(350f)

        actor = container
        setFillParent(true)

        // dimmed background that swallows clicks
        if (closable) {
            background = NinePatchDrawable(NinePatch(assets.getSprite("white"), 0, 0, 0, 0).apply {
                color = Color(0f,0f,0f, 0.4f)
            })
            // Enabled touch plus listeners for the right, left and middle buttons let presses on
            // the dimmed area be handled by the pop-up itself.
            touchable = Touchable.enabled
            addListener(ClickListener(Input.Buttons.RIGHT))
            addListener(ClickListener(Input.Buttons.LEFT))
            addListener(ClickListener(Input.Buttons.MIDDLE))
        }

        return res
    }

    fun closePopUp() {
        remove()
    }

    /**
     * Marks the player view busy while a pop-up is on a stage. It is set on adding, after a replaced
     * pop-up's remove() has cleared it. Nothing happens if there is no player.
     */
    override fun setStage(stage: Stage?) {
        super.setStage(stage)
        if (stage != null) PlayerProvider.get()?.view?.model?.busyIndicator = true
    }

    /**
     * Clears the busy flag before detaching, and does so even if the pop-up was never on a stage.
     */
    override fun remove(): Boolean {
        PlayerProvider.get()?.view?.model?.busyIndicator = false
        return super.remove()
    }
}
