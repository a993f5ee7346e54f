/*
 * Gives sluggish movement: lower acceleration, friction and turn speed, a top speed of 2 and a
 * jump speed of 6.
 */
package com.rennevio.multiworlds.entity.player.state

class SlimePlayerState : BasePlayerState() {
    override val acceleration = 0.2f
    override val deceleration = 0.3f
    override val maxSpeed = 2f
    override val turnSpeed = 0.3f
    override val jumpHeight = 6f
}
