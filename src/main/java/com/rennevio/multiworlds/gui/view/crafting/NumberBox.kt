/*
 * Quantity selector whose arrows step a count by factors of ten between 1 and 100, shown as a
 * label such as 10x. Owners read count directly, since no change notification is sent.
 */
package com.rennevio.multiworlds.gui.view.crafting

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets

class NumberBox(assets: Assets): Table() {
    var count = 1
    var label = Label("1x", assets.skin)
    init {
        val leftArrow = Image(assets.getSprite("numberBoxLeft"))
        leftArrow.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Steps 100 to 10 to 1. At 1 nothing changes, but the label is still rewritten.
                if(count > 1) count /= 10
                label.setText("${count}x")
            }
        })
        add(leftArrow)

        val labelTable = Table()
        labelTable.add(label)
        // Stretchable background with 1-pixel left and right borders and no fixed top or bottom
        // edge.
        labelTable.background = NinePatchDrawable(NinePatch(assets.getSprite("numberBoxCenter"), 1,1,0,0))
        add(labelTable).width(40f)

        val rightArrow = Image(assets.getSprite("numberBoxRight"))
        rightArrow.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Steps 1 to 10 to 100. At 100 the count stays put.
                if(count < 100) count *= 10
                label.setText("${count}x")
            }
        })
        add(rightArrow)
    }

}
