/*
 * Turns a collision-kind name from item data into a BlockCollisionCheck that answers whether a
 * player with position pos, size scale and velocity vel collides with the block at blockPos. Tile
 * indices are scaled by 16 into world units. The spikes and door checks test the box after adding
 * vel and read the current world's Foreground layer through WorldProvider. The door check also
 * changes world state by opening the door and recording it in OpenedDoors.
 */
package com.rennevio.multiworlds.data.item.collision

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoor
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.resource.OpenedDoors
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.hasBlockAccess

/**
 * A null name, like any unrecognised name, gives a check that never collides. Each call builds a
 * new anonymous object.
 */
fun createBlockCollisionCheckFromString(name: String?): BlockCollisionCheck {
    if (name == null) {
        return object : BlockCollisionCheck {
            override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                return false
            }
        }
    }

    when (name) {
        "normal", "timed" -> {
            return object : BlockCollisionCheck {
                override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                    return true
                }
            }
        }
        "platform" -> {
            return object : BlockCollisionCheck {
                override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                    // Solid only when the player's bottom is at or above the block's top edge, and
                    // vel is ignored. For blockPos.y = 3 the top is 64, so pos.y 64 lands and 63.5
                    // passes through.
                    return pos.y >= blockPos.y * 16f + 16f
                }
            }
        }
        "spikes" -> {
            return object : BlockCollisionCheck {
                override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                    // These four early exits reject the next-frame box unless it overlaps, on both
                    // axes, the inner square from 2 to 14 units inside the tile.
                    if (pos.x + scale.x + vel.x <= blockPos.x * 16f + 2.0f) return false
                    if (pos.y + scale.y + vel.y <= blockPos.y * 16f + 2.0f) return false
                    if (pos.x + vel.x >= blockPos.x * 16f + 14.0f) return false
                    if (pos.y + vel.y >= blockPos.y * 16f + 14.0f) return false

                    val world = WorldProvider.get()
                    val foreground: Foreground = world.resources[Foreground::class.java] as Foreground

                    val x = blockPos.x
                    val y = blockPos.y

                    // Direction sides:
                    // Down = 0
                    // Left = 1
                    // Up = 2
                    // Right = 3
                    val direction = if (foreground.getBlock(x, y - 1).type.isSolid) 0
                        else if (foreground.getBlock(x, y + 1).type.isSolid) 2
                        else if (foreground.getBlock(x - 1, y).type.isSolid) 1
                        else if (foreground.getBlock(x + 1, y).type.isSolid) 3
                        else 0

                    // A solid neighbour below wins over above, left and right; with no solid
                    // neighbour the down case is used. Each case compares the next-frame box with
                    // a threshold inside the tile. Example for direction 0 with blockPos.y = 2
                    // (base 32): pos.y 40 and vel.y -2 give 38 <= 43 while falling, so it
                    // collides.
                    return when (direction) {
                        0 -> (pos.y >= blockPos.y * 16f && pos.y + vel.y <= blockPos.y * 16f + 11.0f && vel.y < 0.0f)
                        1 -> pos.x + vel.x <= blockPos.x * 16f + 9.0f
                        2 -> pos.y + scale.y + vel.y >= blockPos.y * 16f + 8.0f
                        else -> pos.x + scale.x + vel.x >= blockPos.x * 16f + 7.0f
                    }
                }
            }
        }
        "door" -> {
            return object : BlockCollisionCheck {
                override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                    if (pos.x + scale.x + vel.x < blockPos.x * 16f) return false

                    // A next-frame box touching the strip 60 to 64 units above the block's base,
                    // within its 16-unit column, collides outright before any door access is
                    // checked.
                    if (
                        pos.y + vel.y <= blockPos.y * 16f + 64.0f
                        && pos.y + vel.y + scale.y >= blockPos.y * 16f + 60.0f
                        && pos.x + vel.x <= blockPos.x * 16f + 16.0f
                        && pos.x + vel.x + scale.x >= blockPos.x * 16f
                    ) return true

                    val world = WorldProvider.get()

                    val foreground = world.resources[Foreground::class.java] as Foreground
                    val assets = world.resources[Assets::class.java] as Assets

                    // Only a SidewaysDoor can let the player through. With access, or a public
                    // door, and if canOpen allows it, the door is opened, recorded in OpenedDoors
                    // and the move goes ahead. Any other block never collides.
                    when (val block = foreground.getBlock(blockPos)) {
                        is SidewaysDoor -> {
                            if (
                                hasBlockAccess(world, player, blockPos.x, blockPos.y, block.shape)
                                || block.openToPublic
                            ) {
                                if (block.canOpen(foreground, blockPos.x, blockPos.y)) {
                                    block.setOpen(assets, foreground, blockPos.x, blockPos.y, true)
                                    val openedDoors: OpenedDoors = world.resources[OpenedDoors::class.java] as OpenedDoors
                                    openedDoors.addDoor(blockPos.x, blockPos.y)
                                    return false
                                }
                            }
                        }
                        else -> return false
                    }

                    // Reached when the player lacks access or the door cannot open, so the door
                    // blocks.
                    return true
                }
            }
        }
        else -> {
            // All other block types have no collision
            return object : BlockCollisionCheck {
                override fun check(player: Player, blockPos: GridPoint2, pos: Vector2, scale: Vector2, vel: Vector2): Boolean {
                    return false
                }
            }
        }
    }
}

/**
 * A null JsonValue passes a null name, which gives the never-colliding check.
 */
fun createBlockCollisionCheckFromJson(json: JsonValue?): BlockCollisionCheck {
    return createBlockCollisionCheckFromString(json?.asString())
}
