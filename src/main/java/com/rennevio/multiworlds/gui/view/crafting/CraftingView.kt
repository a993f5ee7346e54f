/*
 * Lays out the crafting screen as a recipe list on the left and, past a vertical separator, a
 * container holding the detail view of the selected recipe.
 */
package com.rennevio.multiworlds.gui.view.crafting

import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.UnlockedRecipesComp
import com.rennevio.multiworlds.gui.view.VerticalSeparator
import com.rennevio.multiworlds.util.Assets

class CraftingView(world: World, unlockedRecipes: UnlockedRecipesComp): Table(){
    init {
        // Opens on the first unlocked recipe, so at least one must be unlocked. The same container
        // is handed to the list, which swaps its content on click.
        val recipeView = Container(CraftingRecipeView(world, unlockedRecipes.unlocked[0]))
        add(RecipeList(world, unlockedRecipes, recipeView)).grow().padRight(8f).prefWidth(100f).pad(3f)

        val assets = world.resources[Assets::class.java] as Assets

        add(VerticalSeparator(assets)).growY()
        add(recipeView.fill()).prefWidth(240f).growY().fillX().pad(3f)
    }
}
