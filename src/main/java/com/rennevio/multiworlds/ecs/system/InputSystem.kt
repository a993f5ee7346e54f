package com.rennevio.multiworlds.ecs.system

import com.rennevio.multiworlds.ecs.entity.World

/**
 * Does nothing each frame: keys are sampled by GameInput and touches reach TouchComps through the
 * world's own InputProcessor methods.
 */
fun World.inputSystem() {
}
