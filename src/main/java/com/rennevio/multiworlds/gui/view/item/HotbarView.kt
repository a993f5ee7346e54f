/*
 * Renders the player's hotbar as a row of item actors over a segmented background and keeps them
 * in step with a HotbarComp and an Inventory. The constructor subscribes to the HotbarChangeEvent
 * and InventoryChangeEvent queues in the shared Events resource, creating either queue if absent,
 * then loads sprites and builds one ItemActor per hotbar slot. Clicks on those actors select an
 * item, toggle a lock, clear a slot or open an ItemMenu. Each frame act drains both listeners to
 * refresh amounts and the highlight, and rebuilds the actors when the slot count changes.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.event.HotbarChangeEvent
import com.rennevio.multiworlds.event.InventoryChangeEvent
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.PlayerProvider

class HotbarView(
    private val world: World,
    private val inventory: Inventory,
    private val hotbar: HotbarComp
) : Table() {
    /**
     * Index-aligned with hotbar.slots: click handlers, act and the selection loops use the same
     * index for both lists, so it must be cleared together with the table's children.
     */
    private val guiSlots = ArrayList<ItemActor>()
    private val leftHotbar: TextureRegion
    private val centerHotbar: TextureRegion
    private val rightHotbar: TextureRegion
    private val hotbarPuller: TextureRegion
    private val lock: TextureRegion
    private val events = world.resource<Events>()
    private val client = world.resource<Client>()
    private val hotbarChangeEvents: EventListener<HotbarChangeEvent>
    private val inventoryChangeEvents: EventListener<InventoryChangeEvent>

    init {
        if (!events.queues.containsKey(HotbarChangeEvent::class.java))
            events.queues[HotbarChangeEvent::class.java] = EventQueue<HotbarChangeEvent>()
        // Unchecked cast that relies on each queue being stored under its own event class.
        val hce = events.queues[HotbarChangeEvent::class.java] as EventQueue<HotbarChangeEvent>
        hotbarChangeEvents = hce.listen()

        if (!events.queues.containsKey(InventoryChangeEvent::class.java))
            events.queues[InventoryChangeEvent::class.java] = EventQueue<InventoryChangeEvent>()
        val ice = events.queues[InventoryChangeEvent::class.java] as EventQueue<InventoryChangeEvent>
        inventoryChangeEvents = ice.listen()

        val assets = world.resource<Assets>()
        leftHotbar = assets.getSprite("leftHotbar")
        centerHotbar = assets.getSprite("hotbar")
        rightHotbar = assets.getSprite("rightHotbar")
        hotbarPuller = assets.getSprite("hotbarPuller")
        lock = assets.getSprite("itemLock")
        createSlots()
    }

    private fun createSlots() {
        val assets = world.resource<Assets>()
        // When several slots hold the selected id, only the first is highlighted and later matches
        // are set to false.
        var hasSelectedOne = false
        for ((i, item) in hotbar.slots.withIndex()) {
            val itemSlot = ItemActor(assets, item)
            guiSlots += itemSlot
            val cell = add(itemSlot)
                .padLeft(4f)
                .padBottom(4f)
                .padTop(4f)
            // Only the slot equal to the last one gets right padding, giving 4 on both outer edges
            // and 4 between neighbours.
            cell.padRight(if (item == hotbar.slots.last()) 4f else 0f)

            if (hotbar.selectedItemId == item.id) {
                itemSlot.selected = !hasSelectedOne
                hasSelectedOne = true
            }

            itemSlot.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // On a double click the first click (tapCount 1) has already selected the
                    // slot; the second toggles lock i instead.
                    if (tapCount >= 2)
                        hotbar.isLocked[i] = !hotbar.isLocked[i]
                    else {
                        hotbar.selectedItemId = itemSlot.slot.id
                        events.send(HotbarChangeEvent(hotbar.selectedItemId, PlayerProvider.get()))
                        // Loops over hotbar.slots but indexes guiSlots, relying on both having the
                        // same size.
                        for (j in hotbar.slots.indices) guiSlots[j].selected = false
                        itemSlot.selected = true
                    }
                }
            })
            itemSlot.addListener(object : ClickListener(Buttons.MIDDLE) {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Uses the index captured when the actor was made, clearing the component's
                    // slot rather than the actor's.
                    hotbar.slots[i].clear()
                }
            })
            itemSlot.addListener(object : ClickListener(Buttons.RIGHT) {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // An empty slot passes id 0; the amount is widened from Short to Int.
                    ItemMenu(assets, client, itemSlot, itemSlot.slot.item?.id ?: 0, itemSlot.slot.amount.toInt())
                        .show(itemSlot.stage)
                }
            })
        }
    }

    override fun act(delta: Float) {
        // in case there are new slots
        if (hotbar.slots.size != guiSlots.size) {
            guiSlots.clear()
            clearChildren()

            createSlots()
        }

        // if the inventory was updated
        var updated = false
        for (ignored in inventoryChangeEvents) {
            // Keeps iterating instead of breaking so the rest of the pending events are passed
            // over, while the recount runs once per frame.
            if (updated) continue
            for (slot in hotbar.slots) {
                // The slot's amount becomes the inventory-wide count, e.g. two stacks of 3 give 6;
                // zero empties the slot.
                val amount = inventory.count(slot.item).toShort()
                if (amount == 0.toShort()) {
                    slot.clear()
                } else slot.amount = amount
            }
            updated = true
        }
        for (event in hotbarChangeEvents) {
            for (i in hotbar.slots.indices) guiSlots[i].selected = false
            for (i in hotbar.slots.indices) {
                // Highlights the first slot that can stack with the event's item; if none can,
                // every slot stays unselected.
                if (hotbar.slots[i].canStack(Item(event.itemId))) {
                    guiSlots[i].selected = true
                    break
                }
            }
        }
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        var drawX = x
        for (i in hotbar.slots.indices) {
            // Segments run left to right from x, each advancing by its own width; with a single
            // slot index 0 matches first, so only the left cap is drawn.
            val region = when (i) {
                0 -> leftHotbar
                hotbar.slots.size - 1 -> rightHotbar
                else -> centerHotbar
            }
            batch.draw(
                region,
                drawX, y,
                originX, originY,
                region.regionWidth.toFloat(), region.regionHeight.toFloat(),
                scaleX, scaleY,
                rotation
            )
            drawX += region.regionWidth
        }
        // Drawn after the background so item actors sit on top of it.
        super.draw(batch, parentAlpha)
        batch.draw(
            hotbarPuller,
            x + width / 2 - hotbarPuller.regionWidth / 2f, y + height - 4,
            originX, originY,
            hotbarPuller.regionWidth.toFloat(), hotbarPuller.regionHeight.toFloat(),
            scaleX, scaleY,
            rotation
        )

        drawX = x
        // Repeats the background stepping so each lock icon lands on its segment, inset 5 on the
        // left cap, 3 elsewhere, and 5 up.
        for (i in hotbar.slots.indices) {
            val region = when (i) {
                0 -> leftHotbar
                hotbar.slots.size - 1 -> rightHotbar
                else -> centerHotbar
            }
            if (hotbar.isLocked[i]) batch.draw(
                lock,
                drawX + if (i == 0) 5f else 3f, y + 5f,
                originX, originY,
                lock.regionWidth.toFloat(), lock.regionHeight.toFloat(),
                scaleX, scaleY,
                rotation
            )
            drawX += region.regionWidth
        }
    }
}
