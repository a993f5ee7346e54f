/*
 * Keeps a row of item slots for one player. The row is sized from the settings and rebuilt
 * whenever that size changes. On each render, pickup events for the owning player fill an empty
 * slot when no slot already holds that item. The selection is stored as an item id and the slot
 * index is derived from it. Every change of the id sends a hotbar change event.
 */
package com.rennevio.multiworlds.entity.player

import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.event.HotbarChangeEvent
import com.rennevio.multiworlds.event.item.PickUpItemEvent
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SettingsManager
import com.rennevio.multiworlds.util.provider.PlayerProvider

class HotbarComp(val settings: SettingsManager, val events: Events, val player: Player) : OnRenderComp {

    var selectedItemId: Short = 0
        set(value) {
            field = value
            // The event carries whatever PlayerProvider returns, not the player passed to this
            // component.
            PlayerProvider.get().let { events.send(HotbarChangeEvent(value, it)) }
        }
    var slotNumber: Int
        get() {
            // The first slot whose id matches wins. For example, ids [5, 7, 7] with 7 selected
            // give 1, and no match gives 0.
            slots.forEachIndexed { i, slot ->
                if (slot.id == selectedItemId)
                    return i
            }
            return 0
        }
        set(value) {
            // An out-of-range index throws from the list lookup.
            selectedItemId = slots[value].id
        }

    val slots: MutableList<ItemSlot> = mutableListOf()

    /**
     * This list is parallel to slots by index, and init and onRender grow and clear both lists
     * together.
     */
    val isLocked: MutableList<Boolean> = mutableListOf()

    private val inventory = player.inventory!!

    private val pickUpItemEvents = events.listen<PickUpItemEvent>()

    init {
        for (i in 1..settings.slots) {
            slots.add(ItemSlot())
            isLocked.add(false)
        }
    }

    fun addItem(item: Item?) {
        slots.forEach {
            if (it.canStack(item))
                return

        }
        slots.forEach {
            if (it.isEmpty) {
                it.stack(item, inventory.count(item))
                return
            }
        }

        // Hotbar full: the item goes into the last unlocked slot and the others move toward the front
        var prevSlot = ItemSlot(item, inventory.count(item).toShort())
        for (i in slots.size - 1 downTo 0) {
            if (!isLocked[i]) {
                val temp = ItemSlot()
                temp.set(slots[i])
                slots[i].set(prevSlot)
                prevSlot.set(temp)
            }
        }
    }

    private fun hasItem(itemId: Short): Boolean {
        slots.forEach {
            if (it.id == itemId)
                return true
        }
        return false
    }

    private fun hasEmptySlot(): Boolean {
        for (slot in slots) {
            if (slot.isEmpty)
                return true
        }
        return false
    }

    override fun onRender(events: Events, entity: Entity) {
        // A changed slot count rebuilds the hotbar, discarding all items, locks and the selection.
        if (settings.slots != slots.size) {
            slots.clear()
            isLocked.clear()
            selectedItemId = 0
            for (i in 1..settings.slots) {
                slots.add(ItemSlot())
                isLocked.add(false)
            }
        }

        for (event in pickUpItemEvents) {
            // Because of both checks, pickups only fill an empty slot, so addItem's shifting
            // branch is not reached from here.
            if (event.player == player && !hasItem(event.itemId) && hasEmptySlot()) {
                addItem(Item(event.itemId))
            }
        }
    }

}
