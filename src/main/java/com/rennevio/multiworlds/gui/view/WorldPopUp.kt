/*
 * An entity with a transform and a GUI component whose table shows text in a black box. Each
 * setText starts a clip that waits 2.5 seconds, sets startedFading, drifts the box up 7 while
 * fading it out over half a second, and then destroys the entity. Calling setText again replaces
 * the label and restarts the clip, so the popup stays alive longer.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets

open class WorldPopUp(private val assets: Assets, title: String) : Entity() {

    private val ninePatchTable: Table
    /**
     * Becomes true once the 2.5-second delay ends. Code outside the class can read it, but only
     * the clip sets it.
     */
    var startedFading = false
        private set
    /**
     * The clip running on the box, kept so that a later setText can remove it before starting a
     * new one.
     */
    private var currentAction: Action? = null

    init {
        add(TransformComp(0f, 0f))

        val container = Table()
        val table = Table()
        ninePatchTable = Table()

        val blackGuiBox = NinePatch(assets.getSprite("blackGuiBox"), 2, 2, 2, 2)
        ninePatchTable.background = NinePatchDrawable(blackGuiBox)
        ninePatchTable.defaults()

        setText(title)

        table.add(ninePatchTable).center()
        container.add(table).width(260f)

        val guiComp = GuiComp(container, Align.bottom)
        add(guiComp)
        guiComp.table!!.color.a = 1f
    }

    fun setText(text: String) {
        ninePatchTable.clearChildren()

        val newLabel = Label(text, assets.skin, "body")

        // Measured before wrapping is turned on, because a wrapping label reports no preferred
        // width. This single-line width then becomes the cell's preferred width.
        val newWidth = newLabel.width

        newLabel.setWrap(true)
        ninePatchTable.add(newLabel).prefWidth(newWidth)

        if (currentAction != null) {
            ninePatchTable.removeAction(currentAction)
        }

        val clip = Actions.sequence(
            Actions.delay(2.5f),
            object : Action() {
                override fun act(delta: Float): Boolean {
                    startedFading = true
                    return true
                }
            },
            Actions.parallel(Actions.moveBy(0f, 7f, 0.5f), Actions.alpha(0f, 0.5f)),
            object : Action() {
                override fun act(delta: Float): Boolean {
                    destroy()
                    return true
                }
            }
        )

        currentAction = clip
        ninePatchTable.addAction(clip)
    }
}
