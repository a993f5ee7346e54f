package com.rennevio.multiworlds.util.provider

import com.rennevio.multiworlds.entity.player.Player

/**
 * The logged-in player; null before login.
 */
object PlayerProvider : Provider<Player>()
