/*
 * A queued change to one layer tile, keyed by flattened index.
 */
package com.rennevio.multiworlds.world.rendering

data class LightUpdate(
        val i: Int,
        val weight: Float,
        val emit: Float,
        val special: Int
)
