package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.rennevio.multiworlds.ecs.component.Component

// Defines a shader that is applied while rendering the entity's animation when enabled
data class ShaderComp(val shader: ShaderProgram, var enabled: Boolean = true) : Component
