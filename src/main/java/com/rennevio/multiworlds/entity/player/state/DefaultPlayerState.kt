/*
 * Uses every BasePlayerState movement constant unchanged, and is left open for subclassing.
 */
package com.rennevio.multiworlds.entity.player.state

open class DefaultPlayerState : BasePlayerState()
