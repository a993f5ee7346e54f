package com.rennevio.multiworlds.game.input

import com.rennevio.multiworlds.constants.ToolKind
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.event.RayCastEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import kotlin.math.sqrt

class RayCaster(private val world: World, private val events: Events) {
    private var distance = 0.0
    var x = -1
        private set
    var y = -1
        private set

    // Walks the tile grid along the ray until a hit tile is found or the range is exceeded.
    private fun castRay(tool: ToolKind, range: Double, px: Double, py: Double, rx: Double, ry: Double) {
        // The chisel works on the background layer. Every other tool works on the foreground.
        val layer = if (tool == ToolKind.CHISEL) world.resources.get(Background::class.java) as Background else world.resources.get(Foreground::class.java) as Foreground
        val dirSignX = if (rx > 0) 1 else -1
        val dirSignY = if (ry > 0) 1 else -1

        // Moving in the positive direction, the next boundary is the far edge of the tile.
        // Otherwise it is the tile's own edge. Tiles are 16 px.
        val tileOffsetX = if (rx > 0) 1 else 0
        val tileOffsetY = if (ry > 0) 1 else 0

        var curX = px
        var curY = py
        var tileX = px.toInt() / 16
        var tileY = py.toInt() / 16

        var t = 0.0
        distance = 0.0

        while (true) {
            // A zero-length direction would never advance, so the walk stops.
            if (rx * rx + ry * ry <= 0.0) break
            if (tileX < 0 || tileX >= layer.width || tileY < 0 || tileY >= layer.height) break
            if (distance >= range) break
            // A zero component never reaches a boundary on its axis.
            val dtX = if (rx == 0.0) Double.POSITIVE_INFINITY else ((tileX + tileOffsetX) * 16 - curX) / rx
            val dtY = if (ry == 0.0) Double.POSITIVE_INFINITY else ((tileY + tileOffsetY) * 16 - curY) / ry

            val blockId = layer.getBlock(tileX, tileY).id

            // A tile stops the ray if it collides or if its tool kind matches the tool used. An
            // empty tile never does, though its kind NONE is the fist's.
            if (ItemData.getBlock(blockId).hasCollision || (blockId != 0.toShort() && ItemData.get(blockId).toolKind == tool)) {
                x = tileX
                y = tileY
                events.send(RayCastEvent(px, py, curX, curY))
                return
            }

            if (dtX < dtY) {
                t += dtX
                tileX += dirSignX
            } else {
                t += dtY
                tileY += dirSignY
            }

            curX = px + (rx * t)
            curY = py + (ry * t)
            distance = sqrt((curX - px) * (curX - px) + (curY - py) * (curY - py))
        }
        // No hit leaves (-1, -1), and distance keeps where the walk stopped.
        x = -1
        y = -1
    }

    // Casts rays from several points on the player's body and keeps the nearest hit within range.
    fun castPlayerRay(tool: ToolKind, range: Double, px: Double, py: Double, rx: Double, ry: Double) {
        var outX = -1
        var outY = -1
        var oDist = 1e9
        val oy = py + 29

        for (dpx in dpxArray) {
            for (dpy in dpyArray) {
                val cpx = px + dpx
                val cpy = py + dpy
                // Subtracting the offset aims every ray at the same point (px + rx, py + ry).
                castRay(tool, range, cpx, cpy, rx - dpx, ry - dpy)
                // The tile centre, e.g. tile 3 gives 3*16+8 = 56.
                val centX = x * 16 + 8.0
                val centY = y * 16 + 8.0
                val blockDistance = sqrt((centX - px) * (centX - px) + (centY - oy) * (centY - oy))
                // The range check measures from (px, py + 29), not from the ray origin. The
                // nearest hit by ray length wins.
                if (distance < oDist && blockDistance < range) {
                    if (x != -1) {
                        outX = x
                        outY = y
                        oDist = distance
                    }
                }
            }
        }
        x = outX
        y = outY
    }

    companion object {
        private val dpxArray = doubleArrayOf(-8.0, 0.0, 8.0)
        private val dpyArray = doubleArrayOf(12.0, 26.0, 38.0, 50.0)
    }
}
