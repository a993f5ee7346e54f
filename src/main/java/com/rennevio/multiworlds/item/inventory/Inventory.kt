/*
 * Keeps a list of item slots sorted by ItemData order, stacks matching items, and inserts new
 * stacks in sorted position. addItem and removeItem move slot contents with setTo instead of
 * adding or removing list entries. The list length therefore changes only through resize and read.
 * Each change sends an InventoryChangeEvent carrying this inventory. read and readContent take one
 * short id and one unsigned byte amount per slot and route every entry through addItem.
 */
package com.rennevio.multiworlds.item.inventory

import com.rennevio.multiworlds.event.InventoryChangeEvent
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message

class Inventory {
    val slots: MutableList<ItemSlot> = ArrayList()
    private var events: Events

    constructor(events: Events) {
        this.events = events
    }

    constructor(events: Events, size: Int) {
        this.events = events
        resize(size)
    }

    /**
     * Only grows: a smaller size keeps all slots, and the event is sent either way.
     */
    fun resize(size: Int) {
        while (slots.size < size) {
            slots.add(ItemSlot())
        }
        events.send(InventoryChangeEvent(this))
    }

    fun size(): Int {
        return slots.size
    }

    /**
     * A dry run with afterStack: each slot absorbs what it can and passes the rest on, and nothing
     * changes. With no slots it returns false, even for amount 0.
     */
    fun canAddItem(item: Item?, amount: Int): Boolean {
        var amount = amount
        for (slot in slots) {
            amount = slot.afterStack(item!!, amount)
            if (amount == 0) return true
        }
        return false
    }

    fun hasItem(item: Item?): Boolean {
        for (slot in slots) {
            if (slot.canStack(item)) return true
        }
        return false
    }

    fun addItem(item: Item?, amount: Int): Int {
        var amount = amount
        // A null item or id 0 returns the whole amount unchanged and sends no event.
        if (item == null || item.id.toInt() == 0) return amount
        var i = 0
        val size = slots.size
        while (i < size) {
            val slot = slots[i]
            // compare is false for an empty slot, or for a different item whose order is not
            // lower. The new stack then goes here, and the slots after it move down by one.
            if (!slot.compare(item)) {
                // insert; with the last slot taken there is no room for a new stack
                if (!slots[size - 1].isEmpty) break
                var j = slots.size - 1
                while (j > i) {
                    slots[j].setTo(slots[j - 1])
                    j--
                }
                // One stack holds at most 255. Adding 300 to empty slots puts 255 here; the next
                // pass inserts 45 after it and returns 0.
                if (amount <= 255) {
                    slots[i].setTo(ItemSlot(item, amount.toShort()))
                    amount = 0
                    break
                } else {
                    slots[i].setTo(ItemSlot(item, 255.toShort()))
                    amount -= 255
                }
            } else {
                // compare is also true for a different item with lower order. canStack rejects
                // that item, so amount stays the same and the loop moves on.
                if (slot.canStack(item)) amount = slot.stack(item, amount)
                if (amount == 0) {
                    break
                }
            }
            // Any amount left when the slots run out, or when the last slot is full, is returned
            // to the caller.
            i++
        }
        events.send(InventoryChangeEvent(this))
        return amount
    }

    fun removeItem(item: Item?, amount: Int) {
        var amount = amount
        // Walks from the last slot backwards, so later stacks of the item are taken before earlier
        // ones.
        var i = slots.size - 1
        while (i >= 0) {
            val slot = slots[i--]
            amount = slot.remove(item!!, amount)
            if (slot.isEmpty) {
                // collapse stacks
                var j = i + 1
                val size = slots.size - 1
                while (j < size) {
                    slots[j].setTo(slots[j + 1])
                    j++
                }
                slots[slots.size - 1].setTo(ItemSlot())
            }
        }
        events.send(InventoryChangeEvent(this))
    }

    fun count(item: Item?): Int {
        var result = 0
        for (slot in slots) {
            if (slot.canStack(item)) result += slot.amount.toInt()
        }
        return result
    }

    fun read(message: Message) {
        slots.clear()
        // The message starts with a short slot count, and the list is rebuilt to that length
        // before the entries are read.
        var size = message.readShort().toInt()
        while (slots.size < size) {
            slots.add(ItemSlot(0.toShort(), 0.toShort()))
        }
        for (slot in slots) {
            val itemID = message.readShort()
            val itemAmount = java.lang.Byte.toUnsignedInt(message.readByte()).toShort()
            // Entries go through addItem instead of into their own slot. Stacking and sort order
            // are applied, and id 0 entries are skipped.
            addItem(Item(itemID), itemAmount.toInt())
        }
    }

    /**
     * Reads one entry per existing slot, so the message must list exactly as many entries as this
     * inventory has slots.
     */
    fun readContent(message: Message) {
        for (slot in slots) {
            slot.set(ItemSlot(0.toShort(), 0.toShort()))
        }
        for (slot in slots) {
            val itemID = message.readShort()
            val itemAmount = java.lang.Byte.toUnsignedInt(message.readByte()).toShort()
            addItem(Item(itemID), itemAmount.toInt())
        }
    }

    companion object {
        fun transport(source: Inventory?, target: Inventory?, item: Item, amount: Int): Boolean {
            // Moves nothing and returns false when either side is null or the source holds fewer
            // than amount. The source keeps what the target has no room for, and then the answer
            // is false too.
            return if (source == null || target == null || source.count(item) < amount) false else {
                val left = target.addItem(item, amount)
                source.removeItem(item, amount - left)
                left == 0
            }
        }
    }
}
