/*
 * Lists the message kinds sent between client and server. A Message is built from one of these
 * constants, as the command classes do with MSG_ATTACK and MSG_CRAFT, so inserting or reordering
 * entries changes the IDs of every later entry.
 */
package com.rennevio.multiworlds.constants

/**
 * The predefined message types.
 * The ID is specified by the order of insertion.
 */
enum class MessageID {
    MSG_LOGIN,
    MSG_REGISTER,
    MSG_LOGIN_REJECT,
    MSG_REGISTER_REJECT,
    MSG_POS,
    MSG_JOIN_WORLD,
    MSG_WORLD_DATA,
    MSG_USE_ITEM,
    /**
     * Per the Command contract, Command.read is given this message once the server accepts a
     * queued command.
     */
    MSG_EVENT_ACCEPT,
    MSG_CREATE_ITEM,
    MSG_PICK_UP_ITEM,
    MSG_DROP_GEM,
    MSG_PICK_UP_GEM,
    MSG_CHAT,
    MSG_SERVER_CHAT,
    MSG_BROADCAST,
    MSG_LOGOUT,
    MSG_ONLINE_WORLDS,
    MSG_PLAYER_JOIN,
    MSG_PLAYER_LEAVE,
    MSG_LEAVE_WORLD,
    MSG_REMOVE_CRACK,
    MSG_PLAYERS_ONLINE,
    MSG_ADD_ITEM,
    MSG_REMOVE_ITEM,
    MSG_RESPAWN,
    MSG_TELEPORT,
    MSG_ITEM_DATA,
    MSG_DOWNLOAD_FILE,
    MSG_EDIT_BLOCK_GUI,
    MSG_BLOCK_INTERACTION,
    MSG_CRAFT,
    MSG_BLOCKS_CHANGE,
    MSG_SHOP_ITEMS,
    MSG_SHOP_BUY,
    MSG_SPAWN_ENTITY,
    MSG_ENTITY_POSITION,
    MSG_OPEN_DOOR,
    MSG_CLOSE_DOOR,
    MSG_CHECKPOINT,
    MSG_DESPAWN_ENTITY,
    MSG_ATTACK,
    MSG_ENTITY_DAMAGE,
    MSG_PLACE_BLOCK,
    MSG_DROP_ITEM,
    MSG_DESTROY_ITEM,
    MSG_ATTACK_PLAYER,
    MSG_DIE,
    MSG_OPEN_UI,
    MSG_CLOSE_UI,
    MSG_CLICK_UI_BUTTON,
    MSG_ITEM_INFO,
    MSG_SWITCH_CLOTHING,
    MSG_INCREASE_INVENTORY,
    MSG_UI_INVENTORY,
    MSG_EDIT_PLAYER,
    MSG_POP_UP,
    MSG_ADD_STATUS_EFFECT,
    MSG_REMOVE_STATUS_EFFECT,
    MSG_CHANGE_SKIN_COLOR,
    MSG_ADD_MANA,
    MSG_UNLOCK_RECIPE,
    MSG_PLAY_SOUND,
    MSG_NEW_QUEST,
    MSG_NO_NEW_QUEST,
    MSG_CREATE_PARTICLE,
    MSG_REWARD,
    MSG_NO_REWARD,
    MSG_AUTO_BAN,
    MSG_EMOTE,
    /**
     * Not a message kind: its ordinal, 70, matches the count of constants above it only while it
     * stays last.
     */
    TOTAL_MESSAGES
}
