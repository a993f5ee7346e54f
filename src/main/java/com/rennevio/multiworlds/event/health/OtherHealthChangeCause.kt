/*
 * A stateless singleton cause, so every use shares one instance.
 */
package com.rennevio.multiworlds.event.health

object OtherHealthChangeCause : HealthChangeCause()
