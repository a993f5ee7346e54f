/*
 * Holds a player's jump-related flags, counters and timers. set() copies all nine fields onto the
 * receiver and returns it, so cpy() yields a separate snapshot that later changes to either object
 * do not affect.
 */
package com.rennevio.multiworlds.entity.player

import com.rennevio.multiworlds.ecs.component.Component

class PhysicsStateComp : Component {
    var lastPressJump = false
    var isJumping = false
    var isDead = false
    var coyoteTimer = 0f
    var jumpBufferTimer = 0f
    var airJumps = 0
    var stickyCeiling = 0f
    var slimeBounce = false
    var springJump = false

    fun cpy() = PhysicsStateComp().set(this)

    fun set(other: PhysicsStateComp): PhysicsStateComp {
        lastPressJump = other.lastPressJump
        isJumping = other.isJumping
        isDead = other.isDead
        airJumps = other.airJumps
        coyoteTimer = other.coyoteTimer
        jumpBufferTimer = other.jumpBufferTimer
        stickyCeiling = other.stickyCeiling
        slimeBounce = other.slimeBounce
        springJump = other.springJump
        return this
    }


}
