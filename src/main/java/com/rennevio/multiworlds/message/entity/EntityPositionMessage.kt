/*
 * Applies a position update for an entity with a known id; updates for unknown ids are dropped.
 * The handler reads the animation frame, a flip flag and a position, then adds the type's origin
 * offset from EntityData. The result is stored as the InterpolationComp target. The frame goes
 * into AnimationComp, and the flip flag sets the horizontal scale sign on TransformComp.
 */
package com.rennevio.multiworlds.message.entity

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.entity.EntityData
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.AnimationComp
import com.rennevio.multiworlds.entity.EntityIdComp
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

class EntityPositionMessage : MessageHandler(MessageID.MSG_ENTITY_POSITION) {

    override fun execute(message: Message) {
        val id = message.readInt()
        // Fields are read in a fixed order (int, byte, byte, float, float), which the sender's
        // layout must match.
        val frame = message.readByte().toInt()
        // Only a byte value of exactly 1 counts as flipped; any other value means not flipped.
        val flipped = message.readByte() == 1.toByte()
        var x = message.readFloat()
        var y = message.readFloat()
        val world = WorldProvider.get()
        val resources = world.resources
        val entities = resources.get(EntityIdRes::class.java) as EntityIdRes
        val entity = entities.getEntity(id)
        if (entity != null) {
            val type =
                entity.components.filterIsInstance<EntityIdComp>().first().type
            // For example, a received x of 10 with an origin x of 0.5 becomes a target x of 10.5.
            x += EntityData.get(type).origin.x
            y += EntityData.get(type).origin.y
            val positions =
                entity.components.filterIsInstance<InterpolationComp>().first()
            // A new Vector2 replaces the target on every message.
            positions.position = Vector2(x, y)
            val sprite = entity.components.filterIsInstance<AnimationComp>().first()
            sprite.frame = frame
            val transform = entity.components.filterIsInstance<TransformComp>().first()
            transform.scale.x = if (flipped) -1f else 1f
        }
    }
}
