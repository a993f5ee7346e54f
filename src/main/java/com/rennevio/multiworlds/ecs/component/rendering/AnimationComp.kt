/*
 * Draws the entity's current animation frame at the given transform with the frame's origin. If
 * the entity has a shader component, its first one is applied during the draw when it is enabled.
 */
package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class AnimationComp(
    val animation: List<AnimationFrame>,
    var frame: Int = 0
) : RenderingComp {
    override fun render(assets: Assets, batch: MySpriteBatch, entity: Entity, transform: Matrix3) {
        // The frame must lie in 0 until animation.size, so an empty list throws here.
        val animationFrame = animation[frame]
        if (entity.components.any { it is ShaderComp }) {
            val comp = entity.components.first { it is ShaderComp } as ShaderComp
            if (comp.enabled) batch.setShader(comp.shader)
            batch.draw(transform, animationFrame.region, animationFrame.origin.x, animationFrame.origin.y)
            // The shader is cleared even when it was disabled, so no shader carries over to later
            // draws.
            batch.setShader(null)
        } else {
            batch.draw(transform, animationFrame.region, animationFrame.origin.x, animationFrame.origin.y)
        }
    }
}
