package com.rennevio.multiworlds.util.provider

import com.rennevio.multiworlds.ecs.entity.World

/**
 * The game's current world. Nothing pushes it; it is read from the provided game, and is null
 * before the first world arrives.
 */
object WorldProvider {
    fun get(): World = unchecked(GameProvider.get().world)
}
