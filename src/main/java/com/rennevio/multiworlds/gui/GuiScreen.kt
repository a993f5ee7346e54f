/*
 * Base GUI screen that owns a scene2d stage. While the screen is shown, the stage is registered
 * with the global InputMultiplexer, and it is removed again on hide or dispose. The code expects
 * Gdx.input.inputProcessor to already be an InputMultiplexer, and the casts throw if it is not.
 * Subclasses fill the stage, and each render acts and then draws it.
 */
package com.rennevio.multiworlds.gui

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.ScreenAdapter
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.viewport.ScreenViewport
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.LocalizationManager

open class GuiScreen protected constructor(protected val events: Events) : ScreenAdapter() {

    /**
     * With half a unit per screen pixel, stage content appears at twice its size.
     */
    protected val stage: Stage = Stage(ScreenViewport().apply { unitsPerPixel = 0.5f })
    protected val localizationManager: LocalizationManager = LocalizationManager.getInstance()

    override fun show() {
        (Gdx.input.inputProcessor as InputMultiplexer).addProcessor(stage)
    }

    override fun render(delta: Float) {
        stage.act(delta)
        stage.draw()
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recenters the camera so the stage origin stays at the bottom-left corner.
        stage.viewport.update(width, height, true)
    }

    override fun hide() {
        (Gdx.input.inputProcessor as InputMultiplexer).removeProcessor(stage)
    }

    override fun dispose() {
        (Gdx.input.inputProcessor as InputMultiplexer).removeProcessor(stage)
        stage.dispose()
    }

    open fun setAllActorsTouchable(touchable: Touchable) {
        stage.actors.toArray().forEach { a ->
            if (a is Table) {
                // Only the table's direct children change; the table itself and any deeper
                // descendants keep their setting.
                a.children.forEach { c ->
                    c.touchable = touchable
                }
            }
            else {
                a.touchable = touchable
            }
        }
    }
}
