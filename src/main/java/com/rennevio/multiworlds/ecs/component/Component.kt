package com.rennevio.multiworlds.ecs.component

/**
 * Marker for everything an entity can hold. Components have no common members; systems find them
 * by their runtime type.
 */
interface Component
