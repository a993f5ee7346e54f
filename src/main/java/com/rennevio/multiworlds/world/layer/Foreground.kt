/*
 * Foreground block layer, registered as a world resource next to Background.
 */
package com.rennevio.multiworlds.world.layer

import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.util.event.Events

class Foreground(events: Events, width: Int, height: Int) : BlockLayer(events, width, height), Resource
