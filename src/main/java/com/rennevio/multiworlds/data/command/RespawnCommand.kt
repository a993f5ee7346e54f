/*
 * Marks the player dead on execute() and alive again on undo(), and sends a bare respawn message
 * to the client connection. read() applies the reply, setting position and positionId, resetting
 * health and zeroing velocity. It reads two floats then an int, so the incoming message must be
 * laid out in that order.
 */
package com.rennevio.multiworlds.data.command

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message

class RespawnCommand(
  private val world: World,
  private val player: Player
) : Command {

  override fun execute(): Boolean {
    val physicsStateComp =
      player.components.firstNotNullOf { comp -> comp as? PhysicsStateComp }

    // PlayerMovementCommand.execute() refuses to move a player with this flag set, so movement
    // stops until the flag is cleared.
    physicsStateComp.isDead = true

    return true
  }


  override fun send() {
    // Only the message ID is sent; no payload is written.
    val message = Message(MessageID.MSG_RESPAWN)

    val client = world.resources[Client::class.java] as Client
    client.send(message)
  }

  override fun read(message: Message) {
    val events = world.events

    val transformComp =
      player.components.firstNotNullOf { comp -> comp as? TransformComp }

    val x = message.readFloat()
    val y = message.readFloat()
    val positionId = message.readInt()

    transformComp.position = Vector2(x, y)
    player.positionId = positionId
    HealthComp.resetHealth(events, player)

    val physicsComp = player.components.firstNotNullOf { comp ->
      comp as? PhysicsComp
    }
    // Cleared so the player carries no momentum from before death into the new position.
    physicsComp.velocity = Vector2(0f, 0f)
  }


  override fun undo() {
    val physicsStateComp =
      player.components.firstNotNullOf { comp -> comp as? PhysicsStateComp }

    physicsStateComp.isDead = false
  }
}
