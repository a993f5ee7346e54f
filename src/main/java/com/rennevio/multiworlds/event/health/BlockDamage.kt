/*
 * A health change cause that records only the short block id.
 */
package com.rennevio.multiworlds.event.health

class BlockDamage (
    val blockId: Short
) : HealthChangeCause()
