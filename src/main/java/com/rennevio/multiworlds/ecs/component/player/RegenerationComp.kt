package com.rennevio.multiworlds.ecs.component.player

import com.rennevio.multiworlds.ecs.component.OnTickComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.util.event.Events

/**
 * Slowly restores the entity's HealthComp, one point per second. A dead entity (health 0) waits for
 * its respawn instead.
 */
class RegenerationComp : OnTickComp {
    private var ticks = 0

    override fun onTick(events: Events, entity: Entity) {
        val health = entity.comp<HealthComp>()
        if (health.currentHealth == 0 || health.currentHealth >= health.maxHealth) {
            ticks = 0
            return
        }
        // 60 ticks make one second.
        if (++ticks >= 60) {
            ticks = 0
            HealthComp.change(events, entity, 1, OtherHealthChangeCause)
        }
    }
}
