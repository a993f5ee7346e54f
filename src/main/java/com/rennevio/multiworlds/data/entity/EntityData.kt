/*
 * Describes one entity type parsed from a JSON entry: animation path, damage, size and origin. The
 * companion builds the list so each id equals its position. pack must be called before
 * afterPacking, which parses the animation JSON into frames using the packed sprites.
 */
package com.rennevio.multiworlds.data.entity

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.animation.SpriteAnimation
import com.rennevio.multiworlds.util.manager.SpriteManager

class EntityData private constructor(val id: Int, val name: String, json: JsonValue) {
    val animationPath: String = json.getString("frames")
    var animation: List<AnimationFrame> = ArrayList()
        private set

    val damage: Int = json.getInt("damage")
    val size: Vector2
    val origin: Vector2

    init {
        // Both are read as arrays whose first two numbers are x then y.
        val size = json["size"]
        val origin = json["origin"]

        this.size = Vector2(size.getFloat(0), size.getFloat(1))
        this.origin = Vector2(origin.getFloat(0), origin.getFloat(1))
    }

    fun pack(sm: SpriteManager) {
        // The sprite sheet must sit beside the animation file, for example "slime.json" packs
        // "slime.png".
        sm.pack(animationPath.replace(".json", ".png"))
    }

    fun afterPacking(sm: SpriteManager) {
        /* Read animation json */
        val json = JsonReader().parse(Gdx.files.internal("defaultPack/sprites/$animationPath"))

        animation = SpriteAnimation(sm, json).animation
    }

    companion object {
        private var entities = mutableListOf<EntityData>()

        fun loadFromJson(json: JsonValue) {
            // A new list replaces the old one, so reloading resets ids to start at 0.
            entities = ArrayList()

            for (data in json) {
                entities.add(EntityData(entities.size, data.name, data))
            }
        }

        /**
         * Ids at or past the end fall back to entry 0, for example id 7 with 5 entries returns
         * entity 0.
         */
        operator fun get(entityId: Int) = if (entityId >= entities.size) entities[0] else entities[entityId]

        fun size() = entities.size
    }
}
