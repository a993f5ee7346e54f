/*
 * Moves the player for one tick from four direction inputs, resolving horizontal motion first and
 * then vertical motion against the foreground's collision checks. As a Command, it also supports
 * undo, redo and network sync. execute() first snapshots position, velocity, player state and
 * physics state into the previous* fields; undo() saves the current values into next* and restores
 * the previous ones. A later execute() then replays next* instead of simulating again. send()
 * reports the resulting position, while read() simulates locally and then takes the position
 * carried by the message.
 */
package com.rennevio.multiworlds.data.command

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.state.BasePlayerState
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground
import kotlin.math.sign

class PlayerMovementCommand(
  private val world: World,
  private val player: Player,
  private val leftPressed: Boolean,
  private val rightPressed: Boolean,
  private val upPressed: Boolean,
  private val downPressed: Boolean
) : Command {

  /**
   * Filled only by undo(); a non-null nextPosition is what switches execute() into replaying these
   * values instead of simulating.
   */
  private var nextPosition: Vector2? = null
  private var nextVelocity: Vector2? = null
  private var nextState: BasePlayerState? = null
  private var nextPhysicsState: PhysicsStateComp? = null

  /**
   * Snapshot taken by execute() before simulating and restored by undo(), which dereferences them
   * with !!, so execute() must have run first.
   */
  private var previousPosition: Vector2? = null
  private var previousVelocity: Vector2? = null
  private var previousState: BasePlayerState? = null
  private var previousPhysicsState: PhysicsStateComp? = null

  override fun execute(): Boolean {
    val events = world.resources[Events::class.java] as Events
    val transformComp =
      player.components.firstNotNullOf { comp -> comp as? TransformComp }
    val physicsComp =
      player.components.firstNotNullOf { comp -> comp as? PhysicsComp }
    val collisionComp =
      player.components.firstNotNullOf { comp -> comp as? RectangleCollisionComp }
    val physicsState =
      player.components.firstNotNullOf { comp -> comp as? PhysicsStateComp }

    // Fixed step of one sixtieth of a second, used only to advance the stickyCeiling timer.
    val dt = 1f / 60f

    // Redo: restore the state captured by undo()
    if (nextPosition != null) {
      transformComp.position = nextPosition!!
      physicsComp.velocity = nextVelocity!!

      player.state = nextState!!

      val physicsStateComp =
        player.components.firstNotNullOf { comp -> comp as? PhysicsStateComp }
      physicsStateComp.set(nextPhysicsState!!)

      return true
    }

    val scale = collisionComp.size

    // Copied so that later in-place changes to the live vectors cannot alter the snapshot.
    previousPosition = transformComp.position.cpy()
    previousVelocity = physicsComp.velocity.cpy()

    previousState = player.state

    previousPhysicsState = physicsState.cpy()

    // The snapshot is already taken, so undo() still has values to restore even when a dead player
    // skips movement.
    if (previousPhysicsState!!.isDead) {
      return false
    }

    // The state tick runs before the copies below, so any velocity it writes is what gets moved
    // with.
    player.state.tick(events, player, leftPressed, rightPressed, upPressed, downPressed)

    val pos = Vector2(transformComp.position)
    var vel = Vector2(physicsComp.velocity)

    // The x axis is tested with a zero y component, so a move blocked horizontally can still go
    // ahead vertically below.
    if (!collisionCheck(player, pos, scale, Vector2(vel.x, 0f))) {
      val prevPos = pos.cpy()
      pos.x += vel.x

      collisionEvent(prevPos, scale, Vector2(vel.x, 0f))
    } else {
      val prevVel = vel.x

      vel.x = 0f

      // Written back before the collision event so handlers see the zeroed velocity; it is re-read
      // afterwards to pick up anything they changed.
      transformComp.position = pos
      physicsComp.velocity = vel

      // Starts at the sign of the old velocity and grows by 0.1 per step, e.g. velocity -3 and two
      // free steps give -1.2 while pos moved only -0.2.
      var change = sign(prevVel)

      val prevPos = pos.cpy()

      // Step towards the obstacle in small increments until contact
      while (!collisionCheck(player, pos, scale, Vector2(0.1f * sign(prevVel), 0f))) {
        pos.x += 0.1f * sign(prevVel)
        change += 0.1f * sign(prevVel)
      }

      // Reports the contact from the position before stepping, using the accumulated change as the
      // motion.
      collisionEvent(prevPos, scale, Vector2(change, 0f))

      vel = Vector2(physicsComp.velocity)
    }

    transformComp.position = pos
    physicsComp.velocity = vel

    if (!collisionCheck(player, pos, scale, Vector2(0f, vel.y))) {
      val prevPos = pos.cpy()
      pos.y += vel.y

      // Any free vertical move resets the ceiling timer.
      physicsState.stickyCeiling = 0f

      collisionEvent(prevPos, scale, Vector2(0f, vel.y))
    } else {
      val prevVel = vel.y

      // Upward velocity survives a ceiling hit briefly: the timer gains 1/60 per blocked tick,
      // reaching 0.1 after six ticks, which exceeds 0.095 and clears it.
      if (vel.y > 0) {
        physicsState.stickyCeiling += dt

        if (physicsState.stickyCeiling > 0.095f) {
          vel.y = 0f
          physicsState.stickyCeiling = 0f
        }
      } else {
        // Blocked downward or zero vertical velocity is cleared at once.
        vel.y = 0f
      }

      transformComp.position = pos
      physicsComp.velocity = vel

      var change = sign(prevVel)

      val prevPos = pos.cpy()

      while (!collisionCheck(player, pos, scale, Vector2(0f, 0.1f * sign(prevVel)))) {
        pos.y += 0.1f * sign(prevVel)
        change += 0.1f * sign(prevVel)
      }

      collisionEvent(prevPos, scale, Vector2(0f, change))

      vel = Vector2(physicsComp.velocity)
    }

    transformComp.position = pos
    physicsComp.velocity = vel

    return true
  }

  /**
   * Uses the world from WorldProvider, not the constructor's world; a true result is treated as
   * the move by vel being blocked.
   */
  private fun collisionCheck(
    player: Player,
    pos: Vector2,
    scale: Vector2,
    vel: Vector2
  ): Boolean {
    val world = WorldProvider.get()
    val foreground = world.resources[Foreground::class.java] as Foreground
    return foreground.collisionCheck(player, pos, scale, vel)
  }

  /**
   * Forwards the attempted move to the foreground together with the world's Events so it can react
   * to the contact.
   */
  private fun collisionEvent(
    pos: Vector2,
    scale: Vector2,
    vel: Vector2
  ): Boolean {
    val world = WorldProvider.get()
    val foreground = world.resources[Foreground::class.java] as Foreground
    val events = world.resources[Events::class.java] as Events
    return foreground.collisionEvent(events, player, pos, scale, vel)
  }

  override fun send() {
    val transformComp =
      player.components.firstNotNullOf { comp -> comp as? TransformComp }

    // Layout is x, y as floats, then positionId and view state as ints; read() consumes the first
    // three in the same order.
    val message = Message(MessageID.MSG_POS)
    message.writeFloat(transformComp.position.x)
    message.writeFloat(transformComp.position.y)
    message.writeInt(player.positionId)
    message.writeInt(player.view.state)

    val client = world.resources[Client::class.java] as Client
    client.send(message)
  }

  override fun read(message: Message) {
    // Simulates locally first so a mismatch can be detected; the message position is applied
    // regardless of the outcome.
    execute()
    val transformComp =
      player.components.firstNotNullOf { comp -> comp as? TransformComp }

    val x = message.readFloat()
    val y = message.readFloat()
    val positionId = message.readInt()

    if (transformComp.position.x != x || transformComp.position.y != y) {
      println("Rejected movement")
    }
    transformComp.position = Vector2(x, y)

    player.positionId = positionId
  }

  override fun undo() {
    // The post-move values are saved before restoring, so a following execute() can redo this
    // tick.
    nextPosition = player.position.cpy()
    nextVelocity = player.components.firstNotNullOf { comp ->
      comp as? PhysicsComp
    }.velocity.cpy()
    nextState = player.state
    nextPhysicsState = player.components.firstNotNullOf { comp ->
      comp as? PhysicsStateComp
    }.cpy()

    val transformComp =
      player.components.firstNotNullOf { comp -> comp as? TransformComp }
    transformComp.position = previousPosition!!.cpy()
    val physicsComp =
      player.components.firstNotNullOf { comp -> comp as? PhysicsComp }
    physicsComp.velocity = previousVelocity!!.cpy()

    player.state = previousState!!

    val physicsStateComp =
      player.components.firstNotNullOf { comp -> comp as? PhysicsStateComp }
    physicsStateComp.set(previousPhysicsState!!)
  }
}
