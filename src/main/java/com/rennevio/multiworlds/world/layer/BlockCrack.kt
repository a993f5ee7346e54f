/*
 * Pairs a block's grid position with the health it has left after damage.
 */
package com.rennevio.multiworlds.world.layer

import com.badlogic.gdx.math.GridPoint2

data class BlockCrack(val pos: GridPoint2, var health: Int)
