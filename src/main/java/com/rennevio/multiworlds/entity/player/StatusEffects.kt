/*
 * Holds the set of active status effect ids for a player, so a duplicate id is stored only once.
 * read replaces the whole set with what the message carries.
 */
package com.rennevio.multiworlds.entity.player

import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.util.networking.message.Message

class StatusEffects : Component {
    private val effects = hashSetOf<StatusEffectId>()

    fun has(effectId: StatusEffectId) = effects.contains(effectId)

    fun add(effectId: StatusEffectId) {
        effects.add(effectId)
    }

    fun remove(effectId: StatusEffectId) {
        effects.remove(effectId)
    }

    fun read(message: Message) {
        val len = message.readShort()
        effects.clear()
        // The count comes first, followed by that many shorts, each an ordinal into
        // StatusEffectId.values(). A count of 0 leaves the set empty.
        for (i in 1..len) {
            val effect = message.readShort().toInt()
            effects.add(StatusEffectId.values()[effect])
        }
    }
}
