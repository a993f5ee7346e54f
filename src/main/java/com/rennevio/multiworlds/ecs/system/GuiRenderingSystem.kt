package com.rennevio.multiworlds.ecs.system

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.Group
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.EntityFamily
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.resource.StageResource

/**
 * Places every GuiComp of the world in the given group at its entity's screen position, then acts
 * and draws the whole stage, which holds those elements and the game screen's other GUI.
 */
fun World.guiRenderingSystem(group: Group) {
    val entities = EntityFamily().also {
        it.types.add(GuiComp::class.java)
    }.let {
        query(it)
    }

    for (entity in entities) {
        for (component in entity.components.filterIsInstance<GuiComp>()) {
            component.update(this, group, TransformComp.getCombinedMatrix(entity))
        }
    }

    val stage = resource<StageResource>().stage
    stage.act(Gdx.graphics.deltaTime)
    stage.draw()
}
