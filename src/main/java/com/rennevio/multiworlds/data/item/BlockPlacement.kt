/*
 * Block placement modes parsed from lowercase text; fromString returns null for any other string,
 * including different capitalization.
 */
package com.rennevio.multiworlds.data.item

enum class BlockPlacement {
    Normal,
    MirrorHorizontal,
    Chisel;

    companion object {
        fun fromString(x: String): BlockPlacement? {
            return when (x) {
                "normal" -> Normal
                "mirror horizontal" -> MirrorHorizontal
                "chisel" -> Chisel
                else -> null
            }
        }
    }
}
