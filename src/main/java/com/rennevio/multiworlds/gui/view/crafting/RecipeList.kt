/*
 * Shows each unlocked recipe's product as a clickable slot in a wrapping horizontal row inside a
 * scroll group. Clicking a slot removes the current detail view from the shared container and puts
 * in a new one for that recipe. The list is rebuilt when the number of unlocked recipes no longer
 * matches the number of slots.
 */
package com.rennevio.multiworlds.gui.view.crafting

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.UnlockedRecipesComp
import com.rennevio.multiworlds.gui.view.GuiScrollGroup
import com.rennevio.multiworlds.gui.view.item.ItemSlotActor
import com.rennevio.multiworlds.util.Assets

class RecipeList(private val world: World, private val unlockedRecipes: UnlockedRecipesComp, private val recipeView: Container<CraftingRecipeView>): GuiScrollGroup(HorizontalGroup()) {
    private val assets = world.resources[Assets::class.java] as Assets

    private val hg = actor as HorizontalGroup

    init {
        hg.wrap(true).rowAlign(Align.left).top()
        updateList()
    }

    override fun act(delta: Float) {
        // Each recipe gets exactly one table child, so a differing count means recipes were added
        // or removed. A change that keeps the count the same is not seen here.
        if (unlockedRecipes.unlocked.size != hg.children.size) {
            updateList()
        }

        super.act(delta)
    }

    private fun updateList() {
        hg.clearChildren()
        for (i in 0 until unlockedRecipes.unlocked.size) {
            val recipe = unlockedRecipes.unlocked[i]
            val itemSlotActor = ItemSlotActor(assets, recipe.product, "border")
            // Stores the index as the actor name. The click handler parses it back and looks the
            // recipe up in the unlocked list at click time.
            itemSlotActor.name = i.toString()

            itemSlotActor.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Detaches the old view before the new one takes its place in the container.
                    recipeView.actor.remove()
                    val recipeID = itemSlotActor.name.toInt()
                    recipeView.actor = CraftingRecipeView(world, unlockedRecipes.unlocked[recipeID])
                }
            })

            val table = Table()
            table.add(itemSlotActor).pad(1f)

            hg.addActor(table)
        }
    }
}
