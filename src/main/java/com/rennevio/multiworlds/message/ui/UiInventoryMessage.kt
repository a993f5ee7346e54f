package com.rennevio.multiworlds.message.ui

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider

/**
 * Aktualisiert ein Inventar in der aktuell geöffneten UI.
 */
class UiInventoryMessage : MessageHandler(MessageID.MSG_UI_INVENTORY) {
    override fun execute(message: Message) {
        val currentScreen = GameProvider.get().screen
        if (currentScreen !is GameScreen) return
        // A first byte of 0 means add; any other value removes.
        val add = message.read() == 0
        val inventoryId = message.readShort()
        val itemId = message.readShort()
        // Payload order: byte flag, short inventory id, short item id, byte amount.
        val amount = message.read()

        // All fields are read before this check; with no open UI the update is dropped.
        val gui = currentScreen.currentGui ?: return
        // Looked up by name, so inventory id 3 must be registered as "inventory3"; an update for an
        // inventory the open UI lacks is dropped too.
        val inventoryView = gui.stage.root.findActor<InventoryView>("inventory$inventoryId") ?: return
        if (add) {
            inventoryView.inventory.addItem(Item(itemId), amount)
        } else {
            inventoryView.inventory.removeItem(Item(itemId), amount)
        }
    }
}
