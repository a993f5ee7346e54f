/*
 * One stack of an item, with an amount capped at 255, the largest value of the unsigned byte
 * amounts Inventory reads. An empty slot has a null item and amount 0, and constructors given id 0
 * or a null item produce one. stack, remove and afterStack return what could not be added or
 * removed, and Inventory chains these across its slots. render draws the item and, for amounts
 * above 1, the count in a font shared by all slots.
 */
package com.rennevio.multiworlds.item.inventory

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.Assets

class ItemSlot {
    // the getter hands out a copy so callers cannot change the stored item
    var item: Item? = null
        get() = field?.clone()
        private set
    var amount: Short = 0

    constructor() {
        item = null
        amount = 0
    }

    constructor(id: Short) {
        item = if (id == 0.toShort()) null else Item(id)
        // A non-empty slot built from an id alone holds one item.
        amount = if (id == 0.toShort()) 0 else 1
    }

    constructor(id: Short, amount: Short) {
        item = if (id == 0.toShort()) null else Item(id)
        this.amount = if (id == 0.toShort()) 0 else amount
    }

    constructor(item: Item?, amount: Short) {
        this.item = item?.clone()
        // With no item the amount is forced to 0, so isEmpty and amount agree.
        this.amount = if (item == null) 0 else amount
    }

    val isEmpty: Boolean
        get() = item == null

    fun canStack(other: Item?): Boolean {
        return (item != null && other != null) && item!!.canStack(other)
    }

    val id: Short
        get() = if (item == null) 0 else item!!.id

    fun clear() {
        item = null
        amount = 0
    }

    fun set(slot: ItemSlot) {
        item = if (slot.item == null) null else slot.item!!.clone()
        amount = slot.amount
    }

    /**
     * Returns the overflow without changing the slot. A slot holding 200 of the same item, offered
     * 100, returns 45. An empty slot limits only to 255.
     */
    fun afterStack(otherItem: Item, addedAmount: Int): Int {
        return if (item != null && !item!!.canStack(otherItem)) {
            addedAmount
        } else if (amount + addedAmount > 255) {
            amount + addedAmount - 255
        } else {
            0
        }
    }

    fun stack(otherItem: Item?, addedAmount: Int): Int {
        // Zero returns early, so an empty slot does not take on the item.
        if (addedAmount == 0) return 0
        if (item != null && otherItem != null && !item!!.canStack(otherItem)) return addedAmount

        // An empty slot adopts a copy of the incoming item before counting.
        if (item == null) {
            item = otherItem?.clone()
        }
        if (amount + addedAmount > 255) {
            val result = amount + addedAmount - 255
            amount = 255
            return result
        } else {
            amount = (amount + addedAmount).toShort()
            return 0
        }
    }

    /**
     * Takes up to removeAmount and returns the part still owed. With 10 held, removing 15 empties
     * the slot and returns 5; removing 4 leaves 6 and returns 0.
     */
    fun remove(otherItem: Item, removeAmount: Int): Int {
        return if (item != null && item!!.canStack(otherItem)) {
            if (amount <= removeAmount) {
                val result = removeAmount - amount
                amount = 0
                item = null
                result
            } else {
                amount = (amount - removeAmount.toShort()).toShort()
                0
            }
        } else {
            removeAmount
        }
    }

    /**
     * Sets Inventory's sort order. Returns true when this slot holds the same item, or one with
     * lower ItemData order, which keeps this slot ahead of the new item.
     */
    fun compare(otherItem: Item): Boolean {
        return if (item == null) {
            false
        } else {
            item!!.id == otherItem.id || ItemData.get(item!!.id).order < ItemData.get(otherItem.id).order
        }
    }

    fun setTo(other: ItemSlot) {
        item = if (other.item == null) null else
            other.item!!.clone()
        amount = other.amount
    }

    fun render(assets: Assets, batch: Batch, transform: Matrix3) {
        if (item != null) item!!.render(assets, batch, transform)
        if (amount > 1) {
            val comb = Matrix4()
            comb.set(transform)
            comb.mulLeft(batch.transformMatrix)
            val oldMatrix = Matrix4(batch.transformMatrix)
            // The batch is flushed before and after swapping transformMatrix. Sprites already
            // queued keep the old matrix, only the count text uses the combined one, and the old
            // matrix is then restored.
            batch.flush()
            batch.transformMatrix = comb
            // Right-aligned within a 32-unit width, at height 15 in the item's local space.
            font.draw(batch, amount.toString(), 0f, 15f, 32f, Align.right, false)
            batch.flush()
            batch.transformMatrix = oldMatrix
        }
    }

    companion object {
        /**
         * Loaded once, when the companion is first used, which needs Gdx.files to be ready.
         */
        private val atlas = TextureAtlas(Gdx.files.internal("skins/default/default.atlas"))
        private val font = BitmapFont(Gdx.files.internal("skins/default/m6x11.fnt"),
                atlas.findRegion("m6x11") as TextureRegion
        )
    }
}
