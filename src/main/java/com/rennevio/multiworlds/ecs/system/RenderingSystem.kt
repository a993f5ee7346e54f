/*
 * Draws each entity the query returns for a family of RenderingComp and TransformComp. Each
 * RenderingComp gets the shared Assets, the batch and the entity's combined transform matrix.
 */
package com.rennevio.multiworlds.ecs.system

import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.RenderingComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

fun renderSystem(world: World, batch: MySpriteBatch) {
    val entities = EntityFamily().also {
        it.types.add(RenderingComp::class.java)
        it.types.add(TransformComp::class.java)
    }.let {
        world.query(it)
    }

    // Assets is looked up once per call and shared by every entity drawn.
    val assets = world.resource<Assets>()

    for (entity in entities) {

        for (component in entity.components) {
            // The matrix depends only on the entity, so all RenderingComps of one entity draw with
            // the same transform.
            val matrix = TransformComp.getCombinedMatrix(entity)
            if (component !is RenderingComp) {
                continue
            }

            component.render(assets, batch, entity, matrix)
        }
    }
}
