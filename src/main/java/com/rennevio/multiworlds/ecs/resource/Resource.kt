package com.rennevio.multiworlds.ecs.resource

/**
 * Marker for world-wide data. A world keeps one resource per exact runtime class.
 */
interface Resource
