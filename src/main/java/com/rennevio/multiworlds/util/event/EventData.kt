package com.rennevio.multiworlds.util.event

/**
 * Interface used for identifying that instances can be sent through events
 *
 * Class should be documented with desc of what event data encases
 */
interface EventData
