/*
 * Exposes a libGDX orthographic camera as an ECS world resource.
 */
package com.rennevio.multiworlds.resource

import com.badlogic.gdx.graphics.OrthographicCamera
import com.rennevio.multiworlds.ecs.resource.Resource

class CurrentCamera : OrthographicCamera(), Resource
