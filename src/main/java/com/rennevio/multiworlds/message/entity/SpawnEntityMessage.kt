/*
 * Builds a client-side entity from a spawn message carrying an id, a type and a position.
 * Components come from the type's EntityData: id, transform, interpolation, animation, collision
 * box and damage. The entity is registered in EntityIdRes under its id, which lets the damage,
 * position and despawn handlers find it, and it is then attached to the world root.
 */
package com.rennevio.multiworlds.message.entity

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.entity.EntityData
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.component.player.DamageComp
import com.rennevio.multiworlds.ecs.component.rendering.AnimationComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.EntityIdComp
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Entity spawn message
 */
class SpawnEntityMessage : MessageHandler(MessageID.MSG_SPAWN_ENTITY) {

    override fun execute(message: Message) {
        val id = message.readInt()
        // The type is sent as a short and widened to Int to serve as the EntityData key.
        val type = message.readShort().toInt()
        val x = message.readFloat()
        val y = message.readFloat()
        val world = WorldProvider.get()
        val entityData = EntityData.get(type)
        val animation = entityData.animation
        val entity = Entity()
        // The stored type is what EntityPositionMessage later uses to look up the origin offset.
        entity.add(EntityIdComp(id, type))
        entity.add(TransformComp(x, y))
        // The interpolation target starts at the spawn point, matching the transform.
        entity.add(InterpolationComp(x, y))
        entity.add(AnimationComp(animation))
        entity.add(RectangleCollisionComp(entityData.size.x, entityData.size.y))
        entity.add(DamageComp(entityData.damage))
        (world.resources[EntityIdRes::class.java] as EntityIdRes)
            .addEntity(id, entity)
        // Registration happens before the entity is attached to the world root.
        world.root.addChild(entity)
    }
}
