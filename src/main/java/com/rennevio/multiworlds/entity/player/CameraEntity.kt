/*
 * Builds a camera entity that follows a target entity each tick, at an offset of 13 on x and 25 on
 * y from the target's transform. With smooth camera enabled in settings, each axis moves 10% of
 * the remaining distance per tick and snaps to the goal once within 0.5 units. Vertically, while
 * the target is jumping at or above the current targetY, the goal only rises once the target
 * leaves a band of screenSpaceY times the zoomed screen height. Without smoothing, the offset
 * position is copied directly. Each tick reads the Assets resource through world!!, so the entity
 * must be in a world before it ticks.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.OnTickComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.PlayerCameraComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import kotlin.math.abs
import kotlin.math.sign

class CameraEntity(
    assets: Assets,
    private val target: Entity,
    minPos: Vector2,
    maxPos: Vector2
) : Entity() {
    var targetX = 0f
    var targetY = 0f
    var screenSpaceY = 0.2f

    init {
        val cameraComp = PlayerCameraComp(assets.settings)
        cameraComp.minPos = minPos
        cameraComp.maxPos = maxPos
        val transformComp = TransformComp()
        add(cameraComp)
        add(transformComp)
        add(object : OnTickComp {
            override fun onTick(events: Events, entity: Entity) {
                val settings = world!!.resource<Assets>().settings
                
                val targetTransform = target.comp<TransformComp>()
                
                if (settings.smoothCamera) {
                    val targetPhysics = target.comp<PhysicsStateComp>()
                    
                    targetX = targetTransform.x + 13
                    // While jumping upwards, only follow once the target leaves the allowed screen band
                    if (targetPhysics.isJumping && !((targetTransform.y + 25) < targetY)) {
                        val screenHeight = Gdx.graphics.height * cameraComp.zoom
                        val diffY = (targetTransform.y + 25) - targetY
                        if (abs(diffY) > screenHeight * screenSpaceY) {
                            // Moves targetY just far enough to put the target back on the band
                            // edge: a zoomed height of 720 gives a band of 144, so a gap of 200
                            // raises targetY by 56.
                            targetY += (abs(diffY) - screenHeight * screenSpaceY) * sign(diffY)
                        }
                    } else {
                        targetY = targetTransform.y + 25
                    }
                    // Easing example: from x 0 toward a goal of 100, the camera goes to 10, then
                    // 19, and so on, and the snap below ends the ever-shrinking approach.
                    transformComp.x = transformComp.x * 0.9f + targetX * 0.1f
                    if (abs(transformComp.x - targetX) < 0.5f) {
                        transformComp.x = targetX
                    }
                    transformComp.y = transformComp.y * 0.9f + targetY * 0.1f
                    if (abs(transformComp.y - targetY) < 0.5f) {
                        transformComp.y = targetY
                    }
                } else {
                    transformComp.x = targetTransform.x + 13
                    transformComp.y = targetTransform.y + 25
                }
            }
        })
    }
}
