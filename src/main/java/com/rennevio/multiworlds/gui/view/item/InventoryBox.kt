/*
 * Builds a tabbed container with an inventory tab and a crafting tab fed by the current player's
 * unlocked recipes. It also draws a connector sprite over its top edge after the container itself.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.gui.view.GuiContainer
import com.rennevio.multiworlds.gui.view.crafting.CraftingView
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.PlayerProvider

class InventoryBox(world: World, inventory: Inventory) : GuiContainer() {
    private val hotbarConnector: TextureRegion

    init {
        val assets = world.resource<Assets>()
        val events = world.resource<Events>()

        hotbarConnector = assets.getSprite("hotbarConnector")

        val player = PlayerProvider.get()
        // Tabs are chained in display order and build is called once, after the last one.
        addTab(InventoryView(assets, events, inventory), assets.getSprite("inventoryIcon"))
            .addTab(CraftingView(world, player.unlockedRecipes), assets.getSprite("craftingIcon"))
            .build()
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        // Drawn at a fixed 15 by 21: x + width / 2 - 7 centres the 15-wide sprite, and y + height
        // - 6 makes it overlap the top by 6 and rise 15 above.
        batch.draw(
            hotbarConnector,
            x + width / 2 - 7,
            y + height - 6,
            originX,
            originY,
            15f,
            21f,
            scaleX,
            scaleY,
            rotation
        )
    }
}
