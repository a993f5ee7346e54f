/*
 * A ScrollPane with no visible scrollbars or background. It takes the stage's scroll focus while
 * the pointer is over it, but only when its preferred height exceeds its actual height.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane

/**
 * Wraps scrollpane constructor and adds useful features.
 */
open class GuiScrollGroup(actor: Actor?) : ScrollPane(actor) {

    init {

        val self = this

        addScrollListener()
        setScrollbarsVisible(false)
        setFadeScrollBars(false)
        // With every style drawable null, nothing is drawn behind or beside the content.
        style = ScrollPaneStyle(null, null, null, null, null)

        // scroll if mouse hovering over
        addListener(object : InputListener() {
            override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                if (self.prefHeight > self.height) {
                    self.stage?.scrollFocus = self
                }
            }

            override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                // Exit clears the stage's scroll focus whichever actor held it.
                self.stage?.scrollFocus = null

            }

        })


    }

}
