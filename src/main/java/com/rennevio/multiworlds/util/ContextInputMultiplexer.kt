/*
 * Wraps each input event that the libGDX multiplexer forwards between the subclass's pushContext
 * and popContext, so the processors run inside that context. The handled flag is returned after
 * the context has been popped. keyDown also records the last key pressed.
 */
package com.rennevio.multiworlds.util

import com.badlogic.gdx.InputMultiplexer

/**
 * Input multiplexer that wraps every input event between pushContext and popContext.
 */
abstract class ContextInputMultiplexer : InputMultiplexer() {
    var latestKeyPressed = 0
    /**
     * Called once before each forwarded event and followed by popContext once the processors
     * return.
     */
    abstract fun pushContext()
    abstract fun popContext()
    override fun keyDown(keycode: Int): Boolean {
        // The keycode is recorded before dispatch, so processors that read latestKeyPressed during
        // this event already see the new keycode; keyUp leaves it unchanged.
        latestKeyPressed = keycode

        pushContext()
        val result = super.keyDown(keycode)
        popContext()
        return result
    }

    override fun keyUp(keycode: Int): Boolean {
        pushContext()
        val result = super.keyUp(keycode)
        popContext()
        return result
    }

    override fun keyTyped(character: Char): Boolean {
        pushContext()
        val result = super.keyTyped(character)
        popContext()
        return result
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        pushContext()
        val result = super.touchDown(screenX, screenY, pointer, button)
        popContext()
        return result
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        pushContext()
        val result = super.touchUp(screenX, screenY, pointer, button)
        popContext()
        return result
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        pushContext()
        val result = super.touchDragged(screenX, screenY, pointer)
        popContext()
        return result
    }

    override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
        pushContext()
        val result = super.mouseMoved(screenX, screenY)
        popContext()
        return result
    }

    override fun scrolled(amountX: Float, amountY: Float): Boolean {
        pushContext()
        val result = super.scrolled(amountX, amountY)
        popContext()
        return result
    }
}
