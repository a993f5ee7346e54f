package com.rennevio.multiworlds.message.authentication

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.component.player.RegenerationComp
import com.rennevio.multiworlds.ecs.component.sound.SoundListenerComp
import com.rennevio.multiworlds.entity.player.HealthBar
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Reads the login reply in a fixed order: id, name, gem count, skin color, rank, inventory,
 * clothes, status effects, recipes, quest flag, rewards flag. Reading out of that order misaligns
 * every later field.
 */
class LoginMessage : MessageHandler(MessageID.MSG_LOGIN) {
    companion object {
        /**
         * Set only by this handler and readable elsewhere; zero and null until a login succeeds.
         */
        var playerID: Int = 0
            private set
        var username: String? = null
            private set
    }

    override fun execute(message: Message) {
        // read the player id and username
        playerID = message.readInt()
        username = message.readString()

        // Read gem count
        val gemCount = message.readInt()

        // Read here to keep the message order, but applied only after the player exists.
        val skinColor = message.readByte()

        // get the player rank
        val rank = message.readByte()

        // read the player inventory
        val inventory = Inventory(events!!)
        // The inventory is read before the player is built, so the following reads start at the
        // clothes.
        inventory.read(message)

        // get the game and game assets
        val game = GameProvider.get()
        // Assets, events and the client must already be set; otherwise a NullPointerException ends
        // the login.
        val assets = game.assets!!
        // create the player instance
        val player = Player(assets, events!!,playerID, username!!, rank.toInt(), 200f, 1700f).apply {
            // assign the inventory
            this.inventory = inventory

            // add player specific components
            // add the health component
            add(HealthComp(100, 100))

            // Add gem count component
            add(GemComp(gemCount))

            // add the regeneration component
            add(RegenerationComp())

            // add the health bar as a child entity
            addChild(HealthBar(this))

            // add the hot bar component
            add(HotbarComp(assets.settings, events!!, this))


            // add sound listener component to the player
            add(SoundListenerComp())
        }
        // load in the players clothes
        player.clothes.read(message)

        // set the player skin color
        player.view.model.skinColor = skinColor.toInt()

        // load the status effects
        val statusEffects = player.components.firstNotNullOf { it as? StatusEffects }
        // Throws NoSuchElementException if the player has no StatusEffects component.
        statusEffects.read(message)

        // read unlocked recipes
        player.unlockedRecipes.read(message)

        // read if the player has a quest notification or not
        player.questNotification = message.readByte() != 0.toByte()

        // read if the player has rewards or not
        player.rewards = message.readByte() != 0.toByte()

        // set the player singleton
        game.player = player

        // set the world selection screen as the current screen
        game.pushScreen(WorldSelectionScreen(assets, events!!,game.client!!))
    }
}
