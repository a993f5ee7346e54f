package com.rennevio.multiworlds.resource

import com.rennevio.multiworlds.ecs.resource.Resource

// Tracks how many buttons are in the pressed state per button group
class Buttons : Resource {
    private val buttonCount: MutableMap<Int, Int> = mutableMapOf()

    // Changes the pressed count of a button group by delta
    fun addPressed(buttonGroup: Int, delta: Int) {
        // delta may be negative. The count is not clamped, so extra releases leave it below zero.
        this.buttonCount[buttonGroup] = (this.buttonCount[buttonGroup] ?: 0) + delta
    }

    // Returns true if the group's pressed count is non-zero
    fun isPressed(buttonGroup: Int): Boolean {
        // Any non-zero count, negative included, reads as pressed.
        return !(this.buttonCount[buttonGroup] == null || this.buttonCount[buttonGroup] == 0)
    }
}
