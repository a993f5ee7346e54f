/*
 * Holds one item stack or gem pile lying in the world and draws it. A drop is an item when itemId
 * is not -1, and a gem pile otherwise. For gems, the constructor sets the size and render picks
 * the colour, both by the exact amount 1, 5, 10, 25 or 50. Rendering multiplies the drop's own
 * transform by the caller's matrix, then passes it through ItemAnimation to add bobbing and a
 * pop-in.
 */
package com.rennevio.multiworlds.item.dropped

import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.SpriteComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class DroppedItem {
    var id: Int
        private set
    var pos = Vector2()
        private set
    private var itemId: Short = 0
    var amount: Short = 0
        private set
    private val animation: ItemAnimation
    val transform: TransformComp

    /**
     * Item drop: every stack is drawn at half scale, whatever the amount.
     */
    constructor(droppedID: Int, pos: Vector2, itemId: Short, amount: Short) {
        this.id = droppedID
        this.pos.set(pos)
        animation = ItemAnimation()
        this.itemId = itemId
        this.amount = amount
        transform = TransformComp()
        transform.position = this.pos
        transform.scale = Vector2(0.5f, 0.5f)
    }

    /**
     * Gem drop: itemId is set to -1 so isItem is false. Scale grows by 1/32 per denomination, from
     * 0.3125 for 1 up to 0.4375 for 50. Any other amount keeps the scale TransformComp starts
     * with.
     */
    constructor(droppedID: Int, pos: Vector2, amount: Short) {
        this.id = droppedID
        this.pos.set(pos)
        animation = ItemAnimation()
        itemId = -1
        this.amount = amount
        transform = TransformComp()
        transform.position = this.pos
        if (amount.toInt() == 1) {
            transform.scale = Vector2(0.3125f, 0.3125f)
        }
        if (amount.toInt() == 5) {
            transform.scale = Vector2(0.34375f, 0.34375f)
        }
        if (amount.toInt() == 10) {
            transform.scale = Vector2(0.375f, 0.375f)
        }
        if (amount.toInt() == 25) {
            transform.scale = Vector2(0.40625f, 0.40625f)
        }
        if (amount.toInt() == 50) {
            transform.scale = Vector2(0.4375f, 0.4375f)
        }
    }

    private val isItem: Boolean
        get() = itemId.toInt() != -1
    /**
     * Built anew on each read, so changing the returned slot does not change this drop.
     */
    val itemSlot: ItemSlot
        get() = ItemSlot(itemId, amount)

    fun render(assets: Assets, batch: MySpriteBatch, transform: Matrix3) {
        // The drop's own transform comes first, then the parent matrix passed in.
        val newTransform: Matrix3 = this.transform.matrix.mul(transform)
        if (isItem) {
            itemSlot.render(assets, batch, animation.getCombined(newTransform))
        } else {
            // An amount other than 1, 5, 10, 25 or 50 leaves gem null, and nothing is drawn.
            var gem: SpriteComp? = null
            if (amount.toInt() == 1) {
                gem = SpriteComp("blueGem")
            }
            if (amount.toInt() == 5) {
                gem = SpriteComp("greenGem")
            }
            if (amount.toInt() == 10) {
                gem = SpriteComp("redGem")
            }
            if (amount.toInt() == 25) {
                gem = SpriteComp("yellowGem")
            }
            if (amount.toInt() == 50) {
                gem = SpriteComp("purpleGem")
            }
            if (gem != null) {
                gem.render(assets, batch, Entity(), animation.getCombined(newTransform))
            }
        }
    }
}
