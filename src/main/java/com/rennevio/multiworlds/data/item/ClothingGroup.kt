/*
 * Slots a clothing item can occupy, parsed from lowercase names; fromString throws
 * IllegalStateException for any unknown name rather than returning null.
 */
package com.rennevio.multiworlds.data.item

enum class ClothingGroup {
    HAIR,
    SHIRT,
    PANTS,
    SHOES,
    BACK,
    HAT,
    NECK,
    GLASSES;

    companion object {
        fun fromString(s: String) = when (s) {
            "hair" -> HAIR
            "shirt" -> SHIRT
            "pants" -> PANTS
            "shoes" -> SHOES
            "back" -> BACK
            "hat" -> HAT
            "neck" -> NECK
            "glasses" -> GLASSES
            else -> throw IllegalStateException("Unknown clothing group $s")
        }
    }
}
