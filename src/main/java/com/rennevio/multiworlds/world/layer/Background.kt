/*
 * Background block layer, a grid of blocks kept as a world resource.
 */
package com.rennevio.multiworlds.world.layer

import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.util.event.Events

class Background(events: Events, width: Int, height: Int) : BlockLayer(events, width, height), Resource
