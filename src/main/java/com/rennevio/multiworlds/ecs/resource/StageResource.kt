package com.rennevio.multiworlds.ecs.resource

import com.badlogic.gdx.scenes.scene2d.Stage

/**
 * The game screen's stage, where the world's GUI elements live.
 */
class StageResource(val stage: Stage) : Resource
