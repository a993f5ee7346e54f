/*
 * Handles a despawn message by reading an entity id and looking the entity up in EntityIdRes. It
 * then sends an EntityDespawnEvent carrying the entity's transform position, unregisters the id
 * and destroys the entity.
 */
package com.rennevio.multiworlds.message.entity

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.event.entity.EntityDespawnEvent
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Entity despawn message
 */
class DespawnEntityMessage : MessageHandler(MessageID.MSG_DESPAWN_ENTITY) {

    override fun execute(message: Message) {
        val id = message.readInt()
        val world = WorldProvider.get()
        val entities = world.resources[EntityIdRes::class.java] as EntityIdRes
        // A despawn for an unknown or already removed id is ignored.
        val entity = entities.getEntity(id) ?: return
        // Entities built by SpawnEntityMessage always carry a TransformComp; first() throws if
        // none is present.
        val position =
            entity.components.filterIsInstance<TransformComp>().first()
        events?.send(EntityDespawnEvent(id, position.x, position.y))
        // Once the id is unregistered, later messages for it find nothing and return early.
        entities.removeEntity(id)
        entity.destroy()
    }
}
