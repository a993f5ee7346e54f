/*
 * Wraps an inventory as event data for an inventory change.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.event.EventData

data class InventoryChangeEvent(val inventory: Inventory) : EventData
