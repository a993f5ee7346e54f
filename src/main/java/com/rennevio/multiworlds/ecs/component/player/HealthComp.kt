package com.rennevio.multiworlds.ecs.component.player

import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.entity.player.PlayerDamageComp
import com.rennevio.multiworlds.event.health.DeathEvent
import com.rennevio.multiworlds.event.health.HealthChangeCause
import com.rennevio.multiworlds.event.health.HealthChangeEvent
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.util.event.Events

/**
 * Health of the main player. Changes go through the companion so every change is reported as a
 * HealthChangeEvent.
 */
class HealthComp(var currentHealth: Int, val maxHealth: Int) : Component {

    companion object {
        /**
         * Lowers health and starts the damage flash. While its PlayerDamageComp is present, contact
         * and fire damage are skipped, so it also works as a short invulnerability.
         */
        fun damage(events: Events, entity: Entity, amount: Int, cause: HealthChangeCause) {
            // A new hit restarts the flash instead of stacking a second one.
            entity.remove<PlayerDamageComp>()
            entity.add(PlayerDamageComp())
            change(events, entity, -amount, cause)
        }

        // Takes all health, which ends in a DeathEvent and so a respawn.
        fun drainHealth(events: Events, entity: Entity) {
            change(events, entity, -entity.comp<HealthComp>().currentHealth, OtherHealthChangeCause)
        }

        fun resetHealth(events: Events, player: Player) {
            val health = player.comp<HealthComp>()
            change(events, player, health.maxHealth - health.currentHealth, OtherHealthChangeCause)
        }

        /**
         * Keeps health within 0..maxHealth and reports only real changes. DeathEvent is sent only on
         * the step down to 0, since several ticks can hit a dead player before the respawn.
         */
        internal fun change(events: Events, entity: Entity, delta: Int, cause: HealthChangeCause) {
            val health = entity.comp<HealthComp>()
            val old = health.currentHealth
            health.currentHealth = (old + delta).coerceIn(0, health.maxHealth)
            if (health.currentHealth == old) return
            events.send(HealthChangeEvent(entity, health.currentHealth, health.currentHealth - old, cause))
            if (health.currentHealth == 0) events.send(DeathEvent(entity))
        }
    }
}
