package com.rennevio.multiworlds.ecs.system

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World

/**
 * Moves each transform toward its InterpolationComp target, closing the gap by 15 times the frame
 * time each frame (a quarter of it at 60 fps), so server positions are followed smoothly.
 */
fun World.interpolationSystem() {
    val entities = EntityFamily().also {
        it.types.add(InterpolationComp::class.java)
        it.types.add(TransformComp::class.java)
    }.let {
        query(it)
    }

    val alpha = (Gdx.graphics.deltaTime * 15f).coerceAtMost(1f)
    for (entity in entities) {
        val target = entity.comp<InterpolationComp>().position
        // Moved in place, so a position vector shared with the transform's owner follows too.
        entity.comp<TransformComp>().position.lerp(target, alpha)
    }
}
