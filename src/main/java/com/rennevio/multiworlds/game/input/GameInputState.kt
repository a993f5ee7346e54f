/*
 * Base class for an input mode: subclasses get the shared event bus and an optional stage, can
 * react to show and hide, and must handle a tick given the world, movement flags, mouse position
 * and action flags.
 */
package com.rennevio.multiworlds.game.input

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Stage
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.util.event.Events

abstract class GameInputState(
    protected var events: Events,
) {
    var stage: Stage? = null

    open fun show() {
    }

    open fun hide() {
    }

    abstract fun onTick(
        world: World,
        left: Boolean,
        right: Boolean,
        up: Boolean,
        down: Boolean,
        smartMouse: Boolean,
        mousePos: Vector2,
        breaking: Boolean,
        placing: Boolean,
        interacting: Boolean,
    )
}
