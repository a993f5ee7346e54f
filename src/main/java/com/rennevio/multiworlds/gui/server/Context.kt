/*
 * Mutable holder for a popup, button and inventory counters, and a list of form actors.
 */
package com.rennevio.multiworlds.gui.server

import com.badlogic.gdx.scenes.scene2d.Actor
import com.rennevio.multiworlds.gui.view.GuiPopUp

import java.util.ArrayList

data class Context(
    var popup: GuiPopUp?,
    var buttonNumber: Int,
    var inventoryNumber: Int,
    val formElements: ArrayList<Actor>
)
