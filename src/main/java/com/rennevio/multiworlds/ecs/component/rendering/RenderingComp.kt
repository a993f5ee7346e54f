package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

// Defines a part of a rendering process, such as rendering of a sprite
interface RenderingComp : Component {
    /**
     * Draws one part of the entity using the given transform; called during the rendering process.
     */
    fun render(assets: Assets, batch: MySpriteBatch, entity: Entity, transform: Matrix3)
}
