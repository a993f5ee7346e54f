/*
 * Opens a ShopView on the GameScreen and passes it the received message itself, so the view reads
 * the shop items from it; on any other screen the message is left unread.
 */
package com.rennevio.multiworlds.message.shop

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.view.shop.ShopView
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Öffnet die Shop-Ansicht mit den vom Server gesendeten Items.
 */
class ShopItemsMessage : MessageHandler(MessageID.MSG_SHOP_ITEMS) {
    override fun execute(message: Message) {
        val game = GameProvider.get()
        val currentScreen = game.screen
        if (currentScreen !is GameScreen) return

        // The !! on assets, client and the handler's events throws if any of them is null while a
        // GameScreen is shown.
        val assets = game.assets!!
        val client = game.client!!
        val events = events!!
        currentScreen.currentGui = ShopView(assets, events, client, message)
    }
}
