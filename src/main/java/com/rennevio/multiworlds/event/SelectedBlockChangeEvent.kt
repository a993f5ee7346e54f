/*
 * Holds the selected block's coordinates as event data, with mutable fields defaulting to 0.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.util.event.EventData

data class SelectedBlockChangeEvent(
    var blockX: Int = 0,
    var blockY: Int = 0
): EventData
