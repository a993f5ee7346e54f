/*
 * Builds the game's ECS World and registers its shared resources on it: the event bus, assets,
 * network client, camera state, entity IDs, the block, lock and item layers, opened doors, the
 * player list and buttons.
 */
package com.rennevio.multiworlds.world

import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.system.ActiveCamera
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.resource.Buttons
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.resource.OpenedDoors
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.ItemLayer
import com.rennevio.multiworlds.world.layer.LockLayer

/**
 * Every grid-based resource gets the same width and height, so the two block layers, LockLayer,
 * ItemLayer and OpenedDoors all cover one map size.
 */
fun createWorld(assets: Assets, events: Events, client: Client, width: Int, height: Int): World {

    // The same Events instance goes to the World constructor, is registered as a resource below,
    // and is passed to both block layers.
    val world = World(events)

    // Resources
    world.addResource(events)
    world.addResource(assets)
    world.addResource(client)
    world.addResource(CurrentCamera())
    world.addResource(ActiveCamera(null))
    world.addResource(EntityIdRes())

    world.addResource(Foreground(events, width, height))
    world.addResource(Background(events, width, height))
    world.addResource(LockLayer(width, height))
    world.addResource(ItemLayer(width, height))
    world.addResource(OpenedDoors(width, height))
    world.addResource(PlayerList())
    world.addResource(Buttons())

    return world

}
