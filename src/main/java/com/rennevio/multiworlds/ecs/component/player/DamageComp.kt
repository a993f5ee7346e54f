package com.rennevio.multiworlds.ecs.component.player

import com.rennevio.multiworlds.ecs.component.Component

/**
 * The damage an enemy entity deals to the player on contact.
 */
class DamageComp(val amount: Int) : Component
