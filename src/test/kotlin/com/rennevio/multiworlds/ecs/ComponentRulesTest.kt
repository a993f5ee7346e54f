/*
 * Checks three component rules by building bare entities and calling the component companions
 * directly, with no window or game loop. The health test posts through an Events bus and reads
 * back what its listeners collected. The transform test builds a three-level entity chain and
 * combines it into a matrix. The collision test places two rectangles with separate transforms.
 */
package com.rennevio.multiworlds.ecs

import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.player.PlayerDamageComp
import com.rennevio.multiworlds.event.health.DeathEvent
import com.rennevio.multiworlds.event.health.HealthChangeEvent
import com.rennevio.multiworlds.event.health.OtherHealthChangeCause
import com.rennevio.multiworlds.util.event.Events
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Rules of the components the game loop rests on; no window needed. */
class ComponentRulesTest {

    @Test
    fun `health reports each real change, flashes on damage and dies once`() {
        val events = Events()
        val changes = events.listen<HealthChangeEvent>()
        val deaths = events.listen<DeathEvent>()
        // The listeners are registered before any damage, so every change and death event posted
        // after this point is collected.
        val player = Entity().apply { add(HealthComp(100, 100)) }

        // 100 - 30 leaves 70, and damage also attaches PlayerDamageComp, the flash that marks a
        // hit.
        HealthComp.damage(events, player, 30, OtherHealthChangeCause)
        assertEquals(70, player.comp<HealthComp>().currentHealth)
        assertTrue(player.has<PlayerDamageComp>())

        // Draining takes the remaining 70, giving a delta of -70 and the single death.
        HealthComp.drainHealth(events, player)
        // At zero health this hit changes nothing, so the expected list holds only two deltas and
        // the death count stays 1.
        HealthComp.damage(events, player, 10, OtherHealthChangeCause)
        assertEquals(listOf(-30, -70), changes.map { it.delta })
        assertEquals(1, deaths.count())
    }

    @Test
    fun `a transform combines its ancestors into a new matrix each time`() {
        val parent = Entity().apply { add(TransformComp(10f, 20f)) }
        // The middle entity has no TransformComp, yet the chain still reaches the parent: 10 + 1
        // and 20 + 2 give (11, 22).
        val middle = Entity()
        val child = Entity().apply { add(TransformComp(1f, 2f)) }
        parent.addChild(middle)
        middle.addChild(child)

        val matrix = TransformComp.getCombinedMatrix(child)
        assertEquals(Vector2(11f, 22f), Vector2().mul(matrix))
        // Moving the returned matrix must not show up in the next call, which would happen if the
        // same instance were reused.
        matrix.translate(100f, 100f)
        assertEquals(Vector2(11f, 22f), Vector2().mul(TransformComp.getCombinedMatrix(child)))
    }

    @Test
    fun `rectangles collide when they overlap, not when they only touch`() {
        val box = RectangleCollisionComp(16f, 16f)
        val other = RectangleCollisionComp(18f, 54f)
        // The first box spans x 0 to 16 and the other starts at x 10, so they overlap.
        assertTrue(box.checkCollision(TransformComp(0f, 0f), other, TransformComp(10f, 10f)))
        // Here the other starts at x 16, exactly where the first box ends, and shared edges alone
        // do not count as a collision.
        assertFalse(box.checkCollision(TransformComp(0f, 0f), other, TransformComp(16f, 0f)))
    }
}
