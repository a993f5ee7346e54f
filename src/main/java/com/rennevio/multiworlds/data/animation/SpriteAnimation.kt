/*
 * Builds an ordered list of animation frames from a JSON description, cutting each frame's region
 * out of one sprite fetched through the SpriteManager.
 */
package com.rennevio.multiworlds.data.animation

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.util.manager.SpriteManager
import java.util.ArrayList

class SpriteAnimation(sm: SpriteManager, json: JsonValue) {
    val animation: MutableList<AnimationFrame> = ArrayList()

    init {
        val source = json.getString("image")
        val sprite = sm.getSprite(source)

        // Frames are appended in JSON order, reading pos, size and origin as two-element x, y
        // arrays.
        for (frame in json.get("frames")) {
            val xPos = frame.get("pos").getInt(0)
            val yPos = frame.get("pos").getInt(1)
            val xSize = frame.get("size").getInt(0)
            val ySize = frame.get("size").getInt(1)
            val frameRegion = TextureRegion(sprite, xPos, yPos, xSize, ySize)
            val origin = Vector2(frame.get("origin").getFloat(0), frame.get("origin").getFloat(1))
            animation.add(AnimationFrame(frameRegion, origin))
        }
    }
}
