/*
 * Handles an item pickup by any player. It sends a PickUpItemEvent, credits the picker's inventory
 * and shows or updates a floating pop-up, then removes the dropped item from the ItemLayer.
 */
package com.rennevio.multiworlds.message.item

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.ItemPickUpPopUp
import com.rennevio.multiworlds.event.item.PickUpItemEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.ItemLayer

class PickUpItemMessage : MessageHandler(MessageID.MSG_PICK_UP_ITEM) {

    override fun execute(message: Message) {
        if (GameProvider.get().screen !is GameScreen) return
        val droppedID = message.readInt()
        val pickerID = message.readInt()
        val world = WorldProvider.get()
        val itemLayer = world.resources[ItemLayer::class.java] as ItemLayer
        // Throws if the dropped id is unknown.
        val item = itemLayer.getItem(droppedID)!!
        val player = (WorldProvider.get().resources[PlayerList::class.java] as PlayerList).player(pickerID)
        // The event is sent before any state changes. Sending throws if events is null.
        events!!.send(PickUpItemEvent(item.pos.x, item.pos.y, item.itemSlot.id, player))

        // Pickers without an inventory get no item and no pop-up, but the item is still removed.
        if (player.hasInventory()) {
            player.inventory!!.addItem(item.itemSlot.item, item.amount.toInt())

            // Merge into a nearby, still visible pop-up for the same item instead of spawning a new one
            var found = false
            // Only the direct children of each root entity are scanned.
            for (entity in world.root.children) {
                for (child in entity.children) {
                    if (child is ItemPickUpPopUp) {
                        // A pop-up merges only if it matches on three points. It must show the
                        // same item id, it must not have started fading, and its parent's
                        // TransformComp must be within 80 units of the spawn anchor. For example,
                        // an item at (100, 50) gives the anchor (104, 120), so a pop-up at (150,
                        // 120) is 46 away and merges. If the parent has no TransformComp,
                        // firstNotNullOf throws.
                        if (child.itemId == item.itemSlot.item?.id && !child.startedFading
                                    && entity.components.firstNotNullOf { it as? TransformComp }
                                        .position.dst(item.pos.x + 4, item.pos.y + 70)
                                        <= 80) {
                            // The pop-up count grows by the slot amount, while the inventory above
                            // used item.amount.
                            child.amount += item.itemSlot.amount
                            found = true
                        }
                        // Only the first pop-up under each entity is checked, whether or not it
                        // matched.
                        break
                    }
                }
                if (found) break
            }

            if (!found) {
                val popup = Entity()
                // The offset here is the same anchor the scan measures from, so later pickups
                // nearby merge into this pop-up.
                popup.add(TransformComp(item.pos.x + 4, item.pos.y + 70))
                popup.addChild(
                    ItemPickUpPopUp(
                        GameProvider.get().assets!!,
                        item.itemSlot.id,
                        item.itemSlot.amount.toInt()
                    )
                )
                world.root.addChild(popup)
            }
        }

        // The item is removed last, because the event, inventory and pop-up all read its fields.
        itemLayer.removeItem(droppedID)
    }

}
