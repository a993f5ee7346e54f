/*
 * Shows every slot of an Inventory as an ItemSlotActor in a wrapping horizontal group inside a
 * scroll group, and reports clicks through onItemClick as item id and amount. Left click passes
 * the whole stack and right click one item, while holding the right button repeats single-item
 * clicks at a growing rate. It listens for InventoryChangeEvent and rebuilds the actors only when
 * its own inventory's slot count changes. withSlots lets a caller adjust each slot actor,
 * including ones built later.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.event.InventoryChangeEvent
import com.rennevio.multiworlds.gui.view.GuiScrollGroup
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events

class InventoryView(private val assets: Assets,
                    events: Events,
                    val inventory: Inventory) :
    GuiScrollGroup(HorizontalGroup()) {
    private val hg = actor as HorizontalGroup
    private val inventoryChangeEvents: EventListener<InventoryChangeEvent>
    /**
     * Slot count at the last build, compared in act to decide on a rebuild.
     */
    private var size: Int

    var withSlots: ((ItemSlotActor) -> Unit)? = null
        set(value) {
            // Applies the new callback to actors already in the group before storing it, so later
            // ones get it from createChildren.
            value?.run { hg.children.forEach { (it as? ItemSlotActor)?.run { value(this) } } }
            field = value
        }

    var onItemClick: ((id: Short, amount: Int) -> Unit)? = null

    init {
        if (!events.queues.containsKey(InventoryChangeEvent::class.java))
            events.queues[InventoryChangeEvent::class.java] = EventQueue<InventoryChangeEvent>()
        val ice = events.queues[InventoryChangeEvent::class.java] as EventQueue<InventoryChangeEvent>
        inventoryChangeEvents = ice.listen()
        size = inventory.size()

        name = "inventory"
        hg.wrap(true).rowAlign(Align.left).top().pad(3f); createChildren()
    }

    override fun act(delta: Float) {
        // The event's first component is the changed inventory; events for other inventories, or
        // with an unchanged size, cause no rebuild.
        for ((changedInventory) in inventoryChangeEvents) {
            if (changedInventory == inventory && size != inventory.size()) {
                size = inventory.size()
                hg.clearChildren()
                createChildren()
                break
            }
        }
        super.act(delta)
    }

    private fun createChildren() {
        for (slot in inventory.slots) {
            val itemSlot = object : ItemSlotActor(assets, slot, "inventory") {
                var isDown = false
                var downTimer = 0f
                // last is the held time at which the next repeat fires and speed is the gap to the
                // one after.
                var last = 1f
                var speed = .2f
                override fun act(delta: Float) {
                    if (isDown) {
                        downTimer += delta
                        // while held, repeat single-item clicks at an increasing rate
                        while (downTimer > last && this.slot.id != 0.toShort()) {
                            // After touchDown repeats fire at 0.6, 0.8 and 0.99 seconds, each gap
                            // 0.01 shorter until it stops near 0.05; an empty slot, id 0, fires
                            // none.
                            onItemClick?.invoke(this.slot.id, 1)
                            last += speed
                            if (speed > .05f) speed -= .01f
                        }
                    }
                    super.act(delta)
                }
            }
            itemSlot.addListener(object : ClickListener(Buttons.LEFT) {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    onItemClick?.invoke(itemSlot.slot.id, itemSlot.slot.amount.toInt())
                }
            })
            itemSlot.addListener(object : ClickListener(Buttons.RIGHT) {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    onItemClick?.invoke(itemSlot.slot.id, 1)
                }

                override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                    // The override runs for any button, so only the right one starts a hold and
                    // resets the timing.
                    itemSlot.isDown = button == Buttons.RIGHT
                    itemSlot.downTimer = 0f
                    itemSlot.last = .6f
                    itemSlot.speed = .2f
                    return super.touchDown(event, x, y, pointer, button)
                }

                override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    // Leaving the actor ends a hold even if the button is still down.
                    itemSlot.isDown = false
                    super.exit(event, x, y, pointer, toActor)
                }

                override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                    itemSlot.isDown = false
                    super.touchUp(event, x, y, pointer, button)
                }
            })
            hg.addActor(itemSlot)
            // New actors receive the stored callback too, matching what the setter does for
            // existing ones.
            withSlots?.run { this(itemSlot) }
        }
    }
}
