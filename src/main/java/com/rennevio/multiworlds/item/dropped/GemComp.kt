/*
 * Keeps a gem count as a component. removeGems checks hasGems first and leaves the count untouched
 * when it falls short, returning false; with 10 gems, removing 12 fails and 10 remain.
 */
package com.rennevio.multiworlds.item.dropped

import com.rennevio.multiworlds.ecs.component.Component

class GemComp(amount: Int = 0) : Component {
    var amount: Int = amount
        private set

    fun addGems(amount: Int) {
        this.amount += amount
    }

    fun removeGems(amount: Int): Boolean {
        return if (hasGems(amount)) {
            this.amount -= amount
            true
        } else {
            false
        }
    }

    fun hasGems(amount: Int): Boolean {
        return this.amount >= amount
    }
}
