/*
 * Signals a gems change as event data that carries no fields.
 */
package com.rennevio.multiworlds.event

import com.rennevio.multiworlds.util.event.EventData

class GemsChangeEvent: EventData
