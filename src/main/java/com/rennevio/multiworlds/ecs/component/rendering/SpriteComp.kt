/*
 * Draws one sprite, looked up by name in the assets, at the entity's transform.
 */
package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

class SpriteComp(private val sprite: String) : RenderingComp {
    override fun render(assets: Assets, batch: MySpriteBatch, entity: Entity, transform: Matrix3) {
        // The region is fetched by name on every render call rather than kept in the component.
        val region = assets.getSprite(sprite)
        batch.draw(transform, region)
    }
}
