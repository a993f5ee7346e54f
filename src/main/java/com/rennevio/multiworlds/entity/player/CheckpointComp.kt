/*
 * Component holding a mutable integer checkpoint position, x and y, both defaulting to 0.
 */
package com.rennevio.multiworlds.entity.player

import com.rennevio.multiworlds.ecs.component.Component

data class CheckpointComp(
    var x: Int = 0,
    var y: Int = 0
) : Component
