/*
 * Runs one fixed-step movement update for the player. Each tick call copies the player's position
 * and velocity, applies gravity and horizontal input, enemy contact knockback, buffered, coyote
 * and double jumps, landing resets, jump cutoff, edge nudging and one-tile step-ups, then writes
 * both vectors back. Jump timers, flags and the previous jump input live in the PhysicsStateComp
 * between calls, and each call advances the timers by a fixed 1/60 second. Subclasses change the
 * movement feel only by overriding the open constants. Tile checks assume 16-unit tiles and go
 * through the world's Foreground resource.
 */
package com.rennevio.multiworlds.entity.player.state

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.CollisionComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.component.player.DamageComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.entity.EntityIdComp
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.PlayerDamageComp
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.event.player.JumpEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground
import kotlin.math.abs

/**
 * Speeds here are added or subtracted once per tick call and are not scaled by elapsed time.
 */
abstract class BasePlayerState {
    open val terminalVelocity = 12f
    open val acceleration = 0.35f
    open val deceleration = 0.5f

    /** > 0 on the x axis */
    open val maxSpeed = 4f

    /** Speed gained on the x axis after walking in the opposite direction */
    open val turnSpeed = 0.65f

    /** > 0 on the y axis */
    open val gravity = 0.45f

    /** Speed gained in the y axis when jumping */
    open val jumpHeight = 9.4f

    /** "Jumpiness" of the player, higher = shorter time when jumping */
    open val jumpCutoff = 1.4f

    /** How much deceleration when bumping into the ground */
    open val landingResistance = 1.2f

    /**
     * A rising player whose head hits a tile is shifted sideways only within this distance of a
     * free edge, and by at most edgeNudgeSpeed per tick.
     */
    open val edgeNudgeDistance = 6f
    open val edgeNudgeSpeed = 1.5f
    /**
     * Both are in seconds, compared with timers that drop by 1/60 per tick, so 0.1 gives about six
     * ticks.
     */
    open val jumpBuffer = 0.1f
    open val coyoteTime = 0.1f

    fun tick(
        events: Events,
        player: Player,
        left: Boolean,
        right: Boolean,
        up: Boolean,
        down: Boolean,
    ) {
        // firstNotNullOf throws if the player lacks any of these components.
        val collisionComp = player.components.firstNotNullOf { it as? RectangleCollisionComp }
        val transformComp = player.components.firstNotNullOf { it as? TransformComp }
        val velocityComp = player.components.firstNotNullOf { it as? PhysicsComp }
        val playerPhysicsStateComp = player.components.firstNotNullOf { it as? PhysicsStateComp }
        val statusEffects = player.components.firstNotNullOf { it as? StatusEffects }
        val deltaTime = 1 / 60f

        val hasDoubleJump = statusEffects.has(StatusEffectId.DOUBLE_JUMP)

        // Clamped at zero, so a positive timer means the window is still open.
        playerPhysicsStateComp.coyoteTimer -= deltaTime
        if (playerPhysicsStateComp.coyoteTimer < 0) playerPhysicsStateComp.coyoteTimer = 0f

        playerPhysicsStateComp.jumpBufferTimer -= deltaTime
        if (playerPhysicsStateComp.jumpBufferTimer < 0) playerPhysicsStateComp.jumpBufferTimer = 0f

        // * Use the collision box for positioning from here onwards
        val size = collisionComp.size

        // Copies, so every change, including the knockback from collideWithEnemies, stays local
        // until the write-back at the end.
        val pos = Vector2(transformComp.position)
        val vel = Vector2(velocityComp.velocity)
        // With the defaults, falling from rest reaches the cap of -12 after 27 ticks (12 / 0.45 ≈
        // 26.7).
        vel.y -= gravity
        if (vel.y < -terminalVelocity) vel.y = -terminalVelocity // Clamp y velocity

        // * Horizontal movement
        if (left != right) {
            // Past -maxSpeed, for example after a knockback of -7, speed eases back by
            // deceleration (-7 becomes -6.5) and is not clamped at once.
            if (left) {
                player.view.faceLeft()
                if (vel.x >= -maxSpeed) {
                    // Moving the other way uses turnSpeed, so reversing is quicker than starting
                    // from rest: vel.x 2 becomes 1.35 with the defaults.
                    if (vel.x <= 0f) {
                        vel.x -= acceleration
                    } else {
                        vel.x -= turnSpeed
                    }
                    if (vel.x <= -maxSpeed) {
                        vel.x = -maxSpeed
                    }
                } else {
                    vel.x += deceleration
                    if (vel.x >= -maxSpeed) {
                        vel.x = -maxSpeed
                    }
                }
            }
            // Mirror of the left branch, with the signs flipped.
            if (right) {
                player.view.faceRight()
                if (vel.x <= maxSpeed) {
                    if (vel.x >= 0f) {
                        vel.x += acceleration
                    } else {
                        vel.x += turnSpeed
                    }
                    if (vel.x >= maxSpeed) {
                        vel.x = maxSpeed
                    }
                } else {
                    vel.x -= deceleration
                    if (vel.x <= maxSpeed) {
                        vel.x = maxSpeed
                    }
                }
            }

            player.view.startWalking()
        } else {
            // With neither key or both keys held, friction pulls vel.x toward zero, clamped so it
            // never changes sign: 0.3 - 0.5 becomes 0.
            if (vel.x > 0f) {
                vel.x -= deceleration
                if (vel.x < 0f) {
                    vel.x = 0f
                }
            }
            if (vel.x < 0f) {
                vel.x += deceleration
                if (vel.x > 0f) {
                    vel.x = 0f
                }
            }
            player.view.stopWalking()
        }

        // Knockback sets vel.y to 5, which blocks a regular jump this tick because that needs
        // vel.y <= 0. A double jump can still replace it.
        collideWithEnemies(events, player, pos, vel)

        // Only a fresh press arms the buffer, so holding the key does not re-trigger a jump.
        if (up && !playerPhysicsStateComp.lastPressJump) {
            playerPhysicsStateComp.jumpBufferTimer = jumpBuffer
        }

        // coyoteTimer is refreshed only by the floor check below. A press just before touching
        // down can still fire on a later tick while the buffer lasts.
        val canRegularJump = playerPhysicsStateComp.jumpBufferTimer > 0 &&
            playerPhysicsStateComp.coyoteTimer > 0 &&
            vel.y <= 0
        // airJumps is reset to 0 only on landing, so this allows one air jump per landing.
        val canDoubleJump = up &&
            hasDoubleJump &&
            !playerPhysicsStateComp.lastPressJump &&
            playerPhysicsStateComp.airJumps == 0
        // Clearing both timers stops the same press or ground contact from giving a second jump on
        // the next tick.
        if (canRegularJump) {
            // * Jumping
            vel.y = jumpHeight
            playerPhysicsStateComp.isJumping = true
            playerPhysicsStateComp.jumpBufferTimer = 0f
            playerPhysicsStateComp.coyoteTimer = 0f
            events.send(JumpEvent(player))
        } else if (canDoubleJump) {
            // isJumping is left unchanged, so jump cutoff applies to a double jump only when the
            // earlier regular jump is still marked as jumping.
            vel.y = jumpHeight
            playerPhysicsStateComp.airJumps += 1
            events.send(JumpEvent(player))
            player.view.doubleJump()
        }

        // * Reset some values when landing on a floor
        if (vel.y < 0 && collisionCheck(player, pos, size, Vector2(0f, -1f))) {
            // Reached only when falling with floor one unit below. Landing from a jump without
            // holding toward the motion removes landingResistance from x speed, so default 3
            // becomes 1.8. Crossing zero without the opposite key held sets it to 0.
            if (playerPhysicsStateComp.isJumping) {
                playerPhysicsStateComp.isJumping = false
                if (vel.x > 0 && !right) {
                    vel.x -= landingResistance
                    if (vel.x < 0 && !left) {
                        vel.x = 0f
                    }
                } else {
                    if (vel.x < 0 && !left) {
                        vel.x += landingResistance
                        if (vel.x > 0 && !right) {
                            vel.x = 0f
                        }
                    }
                }
            }
            // Standing on floor refreshes the window every tick, so walking off a ledge still
            // allows a jump for about six ticks.
            playerPhysicsStateComp.coyoteTimer = coyoteTime
            playerPhysicsStateComp.airJumps = 0
        }

        // * Jump cutoff
        if (playerPhysicsStateComp.isJumping && !up && vel.y > 0) vel.y /= jumpCutoff

        // * Edge nudging
        if (vel.y > 0 && collisionCheck(player, pos, size, Vector2(0f, vel.y))) {
            // These are the left edges of the 16-unit columns under the player's right and left
            // sides. For example, pos.x 30 and size.x 12 give 32 and 16.
            val tileX1 = ((pos.x + size.x).toInt() / 16) * 16f
            val tileX2 = (pos.x.toInt() / 16) * 16f

            // Continuing the example, edgeX1 = 32 - 12 - 0.1 = 19.9, which puts the right side
            // just left of tile column x1. edgeX2 = 32 puts the left side past column x2. Only |32
            // - 30| = 2 is under the default distance of 6.
            val edgeX1 = tileX1 - size.x - 0.1f // Edge nudging for overlapping tiles at x1
            val edgeX2 = tileX2 + 16 // Edge nudging for overlapping tiles at x2

            // A nudge needs the target spot to be clear upward, the sideways path to be clear, and
            // horizontal velocity not pushing the other way.
            if (abs(edgeX1 - pos.x) < edgeNudgeDistance &&
                vel.x <= 0 &&
                !collisionCheck(player, Vector2(edgeX1, pos.y), size, Vector2(0f, vel.y)) &&
                !collisionCheck(player, pos, size, Vector2(edgeX1 - pos.x, 0f))
            ) {
                pos.x -= edgeNudgeSpeed
                if (pos.x < edgeX1) {
                    pos.x = edgeX1
                }
            } else if (
                abs(edgeX2 - pos.x) < edgeNudgeDistance &&
                vel.x >= 0 &&
                !collisionCheck(player, Vector2(edgeX2, pos.y), size, Vector2(0f, vel.y)) &&
                !collisionCheck(player, pos, size, Vector2(edgeX2 - pos.x, 0f))
            ) {
                // In the example, 30 becomes 31.5, then 33 is clamped to 32.
                pos.x += edgeNudgeSpeed
                if (pos.x > edgeX2) {
                    pos.x = edgeX2
                }
            }
        }

        // * Slopes
        val nextY = (pos.y.toInt() / 16 + 1) * 16f

        // Slope movement along hitboxes
        if (
            collisionCheck(player, Vector2(pos.x, nextY - 16), size, Vector2(0f, -1f)) &&
            collisionCheck(player, pos, size, Vector2(vel.x, 0f)) &&
            !collisionCheck(player, pos, size, Vector2(vel.x, nextY - pos.y))
        ) {
            // A step-up happens when there is support under height nextY - 16, the horizontal move
            // is blocked, and the same move is free at nextY. The catch-up below raises the -16 by
            // 4 per tick, back to 0 in four ticks.
            pos.y = nextY
            player.view.model.deltaY = -16f
        }

        // * Make player model slowly catch up to current y position
        if (player.view.model.deltaY < 0) {
            player.view.model.deltaY += 4; if (player.view.model.deltaY > 0) player.view.model.deltaY = 0f
        }

        // Saved after all jump checks, so this tick's press counts as held on the next call.
        playerPhysicsStateComp.lastPressJump = up

        // Both flags are cleared at the end of every tick, and tick itself never reads them.
        playerPhysicsStateComp.slimeBounce = false
        playerPhysicsStateComp.springJump = false

        // The new vectors are written back only here, so an exception earlier in tick leaves the
        // components unchanged.
        transformComp.position = pos
        velocityComp.velocity = vel
    }

    /**
     * Handles contact damage and knockback from world entities; the vel copy it changes feeds the
     * jump checks that follow.
     */
    private fun collideWithEnemies(events: Events, player: Player, pos: Vector2, vel: Vector2) {
        val playerTransformComp = player.components.firstNotNullOf { it as? TransformComp }
        val playerCollisionComp = player.components.firstNotNullOf { it as? CollisionComp }
        val world = WorldProvider.get()
        for (entity in world.getEntities()) {
            // Entities missing any of the four component types are skipped, which also keeps the
            // firstNotNullOf lookups below from throwing.
            if (
                !entity.components.any {
                    it is EntityIdComp
                } ||
                !entity.components.any {
                    it is TransformComp
                } ||
                !entity.components.any {
                    it is CollisionComp
                } ||
                !entity.components.any {
                    it is DamageComp
                }
            ) continue
            val entityTransformComp = entity.components.firstNotNullOf { it as? TransformComp }
            val entityCollisionComp = entity.components.firstNotNullOf { it as? CollisionComp }
            val entityDamageComp = entity.components.firstNotNullOf { it as? DamageComp }

            // * Damage and knock back the player on contact, unless it already has a PlayerDamageComp
            if (entityCollisionComp.checkCollision(
                    entityTransformComp,
                    playerCollisionComp,
                    playerTransformComp,
                ) &&
                !player.components.any {
                    it is PlayerDamageComp
                }
            ) {
                HealthComp.damage(events, player, entityDamageComp.amount, OtherHealthChangeCause)

                // Knockback is 7 units per tick away from the entity's position plus 5 upward,
                // replacing the velocity from the steps above. With default maxSpeed 4, the
                // horizontal speed then eases back by deceleration.
                if (pos.x < entityTransformComp.position.x) {
                    vel.x = -7f
                } else {
                    vel.x = 7f
                }

                vel.y = 5f
            }
        }
    }

    /**
     * vel is the offset to test. For example, (0, -1) probes one unit below the box at pos with
     * size scale.
     */
    private fun collisionCheck(player: Player, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
        val world = WorldProvider.get()
        return (world.resources[Foreground::class.java] as Foreground).collisionCheck(player, pos, scale, vel)
    }
}
