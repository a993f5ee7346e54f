/*
 * Marker component with no fields; an entity either carries it or not.
 */
package com.rennevio.multiworlds.ecs.component.sound

import com.rennevio.multiworlds.ecs.component.Component

class SoundListenerComp : Component
