/*
 * Slides the inventory's hotbar view up to open it or down to close it, easing with a swingOut
 * curve. A switch request sets the start and target heights, and the move only advances while
 * onRender is called each frame.
 */
package com.rennevio.multiworlds.game.input

import com.badlogic.gdx.math.Interpolation
import com.rennevio.multiworlds.gui.controller.InventoryController

class InventoryOpener(private val inventory: InventoryController) {

    private val interpolation: Interpolation = Interpolation.swingOut

    private var movingInventory = false

    private var start = 0f
    private var end = 0f
    private var progress = 0f

    fun switchInventory(tab: Int) {
        // Any height above 120 counts as open, so a switch made while the view is still rising
        // past 120 starts closing from its current height.
        if (inventory.hotbarView.posY > 120f) closeInventory()
        else openInventory(tab)
    }

    private fun openInventory(tab: Int) {
        movingInventory = true
        start = inventory.hotbarView.posY
        inventory.hotbarView.setTab(tab)
        end = 350f
        progress = 0f
    }

    private fun closeInventory() {
        movingInventory = true
        start = inventory.hotbarView.posY
        end = 90f
        progress = 0f
    }

    fun onRender() {
        val pullContainer = inventory.hotbarView
        if (movingInventory) {
            // The fixed step of 2.5/60 ignores real frame time, so a move takes about 24 render
            // calls.
            progress += 1 / 60f * 2.5f
            if (progress >= 1f) {
                progress = 1f
                movingInventory = false
            }
            // swingOut overshoots the target before it settles, so posY briefly passes 350 or 90.
            val newY = interpolation.apply(start, end, progress)
            pullContainer.posY = newY
        }
    }
}
