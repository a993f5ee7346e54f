/*
 * Builds a panel that the user drags open or closed: an inner table holds the given actor and a
 * drag handle, and the inner table's height follows posY, which never goes below 34. Direction
 * aligns the outer table and places the actor above the handle for top or below it for bottom, so
 * the handle stays on the edge away from the aligned side. Dragging the handle turns stage-Y
 * movement into changePosY calls, and the posY setter resizes the cell.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.util.Assets

open class PullContainer(assets: Assets, val actor: Actor, direction: Int) : Table() {

    private var lastY: Float = 0f
    private val pulled: Table

    /**
     * Height of the pulled table's cell. The setter clamps it to 34 and invalidates the hierarchy
     * so the new height applies on the next layout.
     */
    var posY: Float = 34f
        set(newPosY) {
            field = Math.max(34f, newPosY)
            getCell(pulled).height(field)
            invalidateHierarchy()
        }

    init {

        align(direction)

        pulled = Table(assets.skin)

        if (Align.isTop(direction)) {
            pulled.bottom()
        } else {
            pulled.top()
        }

        add(pulled).growX().height(posY)

        if (Align.isTop(direction)) {
            pulled.row()
            pulled.add(actor).grow()
        }

        val pullSprite = assets.getSprite("empty")
        val pullButton = Image(pullSprite)
        pullButton.addListener(object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                // Returning true claims the touch, so touchDragged is delivered for the rest of
                // this drag.
                lastY = event.stageY
                return true
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                // Stage Y grows upward. Moving down from 100 to 90 gives deltaY 10, which grows a
                // top panel by 10 and shrinks a bottom panel by 10.
                val deltaY = lastY - event.stageY
                lastY = event.stageY
                if (Align.isBottom(direction)) {
                    changePosY(-deltaY)
                } else {
                    changePosY(deltaY)
                }
            }
        })
        pulled.row()
        pulled.add(pullButton).center().pad(2f).minHeight(30f).minWidth(45f)

        if (Align.isBottom(direction)) {
            pulled.row()
            pulled.add(actor).grow()
        }

    }

    fun changePosY(delta: Float) {
        posY = Math.max(this.posY + delta, 34f)
    }

}
