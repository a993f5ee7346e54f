/*
 * Builds a pull-out panel aligned to the bottom that stacks the hotbar above an InventoryBox in
 * one Table. It takes Assets from the world's resources, and setTab forwards tab changes to the
 * inventory box.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.gui.view.PullContainer
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets

class PullableInventory(world: World, inventory: Inventory, hotbar: HotbarComp)
    : PullContainer(world.resources[Assets::class.java] as Assets, Table(), Align.bottom) {

    private val inventoryBox: InventoryBox

    init {
        setFillParent(true)

        // actor is the Table passed to the PullContainer constructor, so this cast holds.
        val table = actor as Table
        (HotbarView(world, inventory, hotbar)).apply {
            // The name lets other code look the hotbar up with findActor.
            name = "hotbar"
            table.add(this).center().pad(2f).padBottom(11f)                                     // Add hotbar to the UI.
        }
        table.row()
        inventoryBox = InventoryBox(world, inventory)
        table.add(inventoryBox).padBottom(2f).padLeft(20f).padRight(20f).minHeight(75f).grow() // Make the inventory fill all the remaining space.
    }

    fun setTab(tab: Int) = inventoryBox.setTab(tab)
}
