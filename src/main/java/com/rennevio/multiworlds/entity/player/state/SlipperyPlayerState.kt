/*
 * Gives ice-like movement: very low acceleration and friction, a top speed of 7, and little speed
 * lost on landing.
 */
package com.rennevio.multiworlds.entity.player.state

class SlipperyPlayerState : BasePlayerState() {
    override val acceleration = 0.08f
    override val deceleration = 0.03f
    override val maxSpeed = 7f
    override val turnSpeed = 0.12f
    override val landingResistance = 0.2f
}
