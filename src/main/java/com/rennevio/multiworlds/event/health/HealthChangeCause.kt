/*
 * Sealed base for health change causes, so when expressions over it can be exhaustive.
 */
package com.rennevio.multiworlds.event.health

sealed class HealthChangeCause
