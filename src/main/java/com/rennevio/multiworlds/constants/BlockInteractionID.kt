package com.rennevio.multiworlds.constants

/**
 * The predefined block interaction types. The ID is specified by the order of declaration.
 */
enum class BlockInteractionID {
    BI_ENTER_DOOR,
    BI_ADD_CRYSTAL_REGION,
    BI_REMOVE_CRYSTAL_REGION,
    BI_PRESS_BUTTON,
    BI_PUT_INVENTORY, // Used for putting player's item
    BI_TAKE_INVENTORY, // Used for giving player's item
    BI_TAKE_PRODUCT, // Take product from Producer
    BI_UPDATE_INVENTORY,
    /**
     * Not an interaction; its ordinal equals the number of real interactions, so it stays last.
     */
    TOTAL_BLOCK_INTERACTIONS
}
