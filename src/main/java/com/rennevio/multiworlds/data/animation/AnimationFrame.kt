/*
 * Pairs one texture region of an animation with its origin point.
 */
package com.rennevio.multiworlds.data.animation

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2

data class AnimationFrame(val region: TextureRegion, val origin: Vector2)
