/*
 * Builds a pullable inventory view over the given inventory and hotbar, and gives every inventory
 * slot the view creates three click actions. A double tap on a clothing item sends a clothing
 * switch message through the world's Client. A single tap puts the slot's item on the hotbar and
 * selects it. A right click opens an ItemMenu for that item and amount. Other code reads the
 * selection and adds items through the two public methods.
 */
package com.rennevio.multiworlds.gui.controller

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.gui.view.item.ItemMenu
import com.rennevio.multiworlds.gui.view.item.ItemSlotActor
import com.rennevio.multiworlds.gui.view.item.PullableInventory
import com.rennevio.multiworlds.item.ClothingType
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message

class InventoryController(world: World, inventory: Inventory, hotbar: HotbarComp) {
    val hotbar: HotbarComp
    val hotbarView: PullableInventory

    init {
        val assets: Assets = world.resources.get(Assets::class.java) as Assets
        val client: Client = world.resources.get(Client::class.java) as Client
        this.hotbar = hotbar
        hotbarView = PullableInventory(world, inventory, hotbar)
        // Listeners are attached through the view's withSlots callback. If no actor named
        // "inventory" is found, the callback is never set and the slots get no click handling.
        val inventoryView: InventoryView? = hotbarView.findActor<InventoryView>("inventory")
        inventoryView?.withSlots = { itemSlot: ItemSlotActor ->
            itemSlot.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // tapCount counts quick successive clicks. The first tap of a double tap runs
                    // the else branch, so the item is added and selected before the clothing
                    // message goes out on the second tap.
                    if (tapCount >= 2) {
                        // An empty slot falls back to id 0, which is still passed to ItemData.get.
                        val itemId: Short = itemSlot.slot.item?.id ?: 0.toShort()
                        val itemData: ItemType? = ItemData.get(itemId)
                        if (itemData is ClothingType) {
                            val message: Message = Message(MessageID.MSG_SWITCH_CLOTHING)
                            message.writeShort(itemId)
                            (world.resources.get(Client::class.java) as Client).send(message)
                        }
                    } else {
                        this@InventoryController.hotbar.addItem(itemSlot.slot.item)
                        this@InventoryController.hotbar.selectedItemId = itemSlot.slot.item?.id ?: 0.toShort()
                    }
                }
            })
            // Right mouse button opens the item menu
            itemSlot.addListener(object : ClickListener(1) {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val menu: ItemMenu =
                        ItemMenu(
                            assets,
                            client,
                            itemSlot,
                            itemSlot.slot.item?.id ?: 0.toShort(),
                            itemSlot.slot.amount.toInt()
                        )
                    // The menu is shown on whichever stage the slot belongs to.
                    menu.show(itemSlot.stage)
                }
            })
        }
    }

    fun getSelectedItemID(): Short {
        return hotbar.selectedItemId
    }

    /**
     * Adding also makes the item the selected one, the same as a single tap on a slot.
     */
    fun addItemToHotbar(item: Item) {
        hotbar.addItem(item)
        hotbar.selectedItemId = item.id
    }
}
