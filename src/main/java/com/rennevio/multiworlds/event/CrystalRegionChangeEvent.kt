/*
 * Carries a crystal's new region size, together with that crystal, as event data.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.block.crystal.Crystal
import com.rennevio.multiworlds.util.event.EventData

data class CrystalRegionChangeEvent(
    val newSize: Int,
    val crystal: Crystal
) : EventData
