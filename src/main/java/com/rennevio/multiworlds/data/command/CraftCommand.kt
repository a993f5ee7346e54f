/*
 * Crafts a recipe amount times locally before the server confirms it. Execute swaps ingredients
 * for products in the player's inventory, send writes MSG_CRAFT with the recipe ID and amount, and
 * undo reverses the swap.
 */
package com.rennevio.multiworlds.data.command

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.item.Recipe
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

class CraftCommand(private val world: World, private val recipe: Recipe, private val amount: Int) : Command {

    override fun execute(): Boolean {
        val player = PlayerProvider.get()
        val inventory = player.inventory!!

        // Every ingredient is checked before any is removed, so a shortfall returns false with the
        // inventory untouched; for example, 3 per craft with amount 4 needs 12.
        for (slot in recipe.ingredients) {
            if (inventory.count(slot.item) < slot.amount * amount)
                return false
        }

        for (slot in recipe.ingredients) {
            inventory.removeItem(slot.item, slot.amount * amount)
        }

        // Ingredients are removed first so the freed space counts toward fitting the product; on
        // failure they are put back.
        if (!inventory.canAddItem(recipe.product.item, recipe.product.amount * amount)) {
            for (slot in recipe.ingredients) {
                inventory.addItem(slot.item, slot.amount * amount)
            }
            return false
        }

        inventory.addItem(recipe.product.item, recipe.product.amount * amount)

        return true
    }

    override fun send() {
        val m = Message(MessageID.MSG_CRAFT)
        m.writeShort(recipe.recipeId)
        m.writeByte(amount)
        world.resource<Client>().send(m)
    }

    override fun read(message: Message) {
        execute()
    }

    override fun undo() {
        val player = PlayerProvider.get()
        val inventory = player.inventory!!
        inventory.removeItem(recipe.product.item, recipe.product.amount * amount)

        for (slot in recipe.ingredients) {
            inventory.addItem(slot.item, slot.amount * amount)
        }
    }
}
