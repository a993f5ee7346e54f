package com.rennevio.multiworlds.resource

import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.entity.player.Player

class PlayerList : Resource {
    val map: MutableMap<Int, Player> = HashMap()

    fun add(id: Int, player: Player) {
        map[id] = player
    }

    // Returns the Player associated with the id
    fun player(id: Int): Player {
        // Throws NullPointerException if no player has this id.
        return map[id]!!
    }

    // Returns a nullable Player
    // Id 0 never maps to a player
    operator fun get(id: Int): Player? {
        return if (id == 0) null else map[id]
    }

    fun remove(id: Int) {
        // Calls destroy before dropping the entry. Throws if the id is absent.
        map[id]!!.destroy()
        map.remove(id)
    }

    operator fun iterator(): Iterator<Player> {
        // Live view of the map values. Adding or removing players while iterating would throw.
        return map.values.iterator()
    }
}
