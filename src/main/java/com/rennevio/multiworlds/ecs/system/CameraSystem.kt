package com.rennevio.multiworlds.ecs.system

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.CameraComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.resource.CurrentCamera

/**
 * The camera entity the world is viewed through, or null when none is selected.
 */
class ActiveCamera(var camera: Entity?) : Resource

/**
 * Makes the given camera entity the one the world is viewed through, and flags its CameraComp active
 * in place of the previous camera's.
 */
fun setActiveCamera(world: World, camera: Entity) {
    val activeCamera = world.resource<ActiveCamera>()
    activeCamera.camera?.get<CameraComp>()?.active = false
    camera.get<CameraComp>()?.active = true
    activeCamera.camera = camera
}

/**
 * Points the CurrentCamera at the active camera entity, with its zoom, a pixel-sized viewport and
 * the view kept inside the camera's min and max positions. The caller updates the camera.
 */
fun World.cameraSystem() {
    val entity = resource<ActiveCamera>().camera ?: return
    val cameraComp = entity.comp<CameraComp>()
    val transform = entity.comp<TransformComp>()
    val camera = resource<CurrentCamera>()

    camera.viewportWidth = Gdx.graphics.width.toFloat()
    camera.viewportHeight = Gdx.graphics.height.toFloat()
    camera.zoom = cameraComp.zoom

    // Half the visible area in world units. When the world is smaller than the view, the min
    // position wins and the view starts at the world's edge.
    val halfWidth = camera.viewportWidth * camera.zoom / 2
    val halfHeight = camera.viewportHeight * camera.zoom / 2
    camera.position.x = transform.x.coerceAtMost(cameraComp.maxPos.x - halfWidth).coerceAtLeast(cameraComp.minPos.x + halfWidth)
    camera.position.y = transform.y.coerceAtMost(cameraComp.maxPos.y - halfHeight).coerceAtLeast(cameraComp.minPos.y + halfHeight)
}
