/*
 * Collects recipes read from messages and keeps them ordered by each product item's order value.
 */
package com.rennevio.multiworlds.entity.player

import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.item.Recipe
import com.rennevio.multiworlds.util.networking.message.Message

class UnlockedRecipesComp : Component {
    val unlocked = arrayListOf<Recipe>()

    fun read(message: Message) {
        val amount = message.readShort().toInt()
        // Appends without clearing, so a second read adds to recipes already present.
        repeat(amount) {
            unlocked.add(Recipe(message))
        }
        unlocked.sortBy { recipe -> ItemData.get(recipe.product.id).order }
    }
}
