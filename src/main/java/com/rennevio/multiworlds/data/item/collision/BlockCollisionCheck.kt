/*
 * Contract that decides whether a player's box, moving by vel, collides with the block at
 * blockPos.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.entity.player.Player

interface BlockCollisionCheck {
    fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean
}
