/*
 * Tints the player's model red and fades it back to white over half a second of rendering. It then
 * deletes every PlayerDamageComp on the entity and restores white.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.math.Interpolation
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.Events

class PlayerDamageComp : OnRenderComp {
    var timer = 0f
    val duration = 0.5f

    override fun onRender(events: Events, entity: Entity) = with(entity) {
        if (entity !is Player) return@with
        // When timer is 0, alpha is 0 and the color is (1, 0.5, 0.5). Green and blue rise toward
        // white as exp5In climbs near the duration.
        val alpha = Interpolation.exp5In.apply(timer / duration)
        entity.view.model.color = Color(1f, 0.5f + alpha * 4, 0.5f + alpha * 4, 1f)
        timer += Gdx.graphics.deltaTime
        if (timer >= duration) {
            entity.components.removeIf { it is PlayerDamageComp }
            entity.view.model.color = Color(1f, 1f, 1f, 1f)
        }
    }
}
