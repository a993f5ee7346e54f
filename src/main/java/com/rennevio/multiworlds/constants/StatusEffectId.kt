package com.rennevio.multiworlds.constants

/**
 * The predefined status effects and their IDs
 */
enum class StatusEffectId {
    /**
     * Each effect's ID is its ordinal, so reordering changes IDs.
     */
    DOUBLE_JUMP,
    MUTE
}
