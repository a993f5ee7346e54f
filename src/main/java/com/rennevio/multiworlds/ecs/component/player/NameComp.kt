/*
 * Holds an entity's name, fixed when the component is made.
 */
package com.rennevio.multiworlds.ecs.component.player

import com.rennevio.multiworlds.ecs.component.Component

class NameComp(val name: String) : Component
