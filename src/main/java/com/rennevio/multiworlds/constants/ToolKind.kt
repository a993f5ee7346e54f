package com.rennevio.multiworlds.constants

/**
 * The predefined tool kinds (block attack types)
 */
enum class ToolKind {
    /**
     * Declaration order fixes each ordinal; NONE is a listed kind, not null.
     */
    PICKAXE, AXE, SHOVEL, CHISEL, SWORD, NONE
}
