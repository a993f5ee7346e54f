/*
 * Event with no fields; as a plain class, its instances are never equal to each other.
 */
package com.rennevio.multiworlds.event.network

import com.rennevio.multiworlds.util.event.EventData

class DisconnectEvent : EventData
