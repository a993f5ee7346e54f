/*
 * Unlocks a recipe for the local player. It builds the Recipe from the message and adds it to the
 * unlocked list, with no screen check, so it applies on any screen.
 */
package com.rennevio.multiworlds.message.item

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.item.Recipe
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.PlayerProvider

class UnlockRecipeMessage : MessageHandler(MessageID.MSG_UNLOCK_RECIPE) {

    override fun execute(message: Message) {
        val recipe = Recipe(message)
        PlayerProvider.get().unlockedRecipes.unlocked.add(recipe)
    }

}
