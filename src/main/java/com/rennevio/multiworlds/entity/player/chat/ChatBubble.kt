/*
 * Builds a speech bubble that shows a message in a bordered box with a small arrow image below it.
 * It fades out and removes itself after a delay that grows with the message length. The box's
 * width follows the text, up to 250 units.
 */
package com.rennevio.multiworlds.entity.player.chat

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.actions.Actions.*
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.util.Assets
import kotlin.math.min

class ChatBubble(assets: Assets, text: String) : Table() {
    init {
        // Longer messages stay visible longer, capped at 7 seconds
        val duration = min(2f + text.length / 20f, 7f)

        val table = Table()

        val label = Label(text, assets.skin, "body")
        // The width is measured before wrapping is turned on, so short text keeps its natural
        // width and longer text wraps at 250.
        label.width = min(label.prefWidth, 250f)
        val newWidth = label.width
        label.wrap = true

        table.add(label).width(newWidth).padLeft(2f).padRight(2f)

        val patch = NinePatch(assets.getSprite("blackGuiBox"), 2, 2, 2, 2)
        table.background = NinePatchDrawable(patch)

        add(table)
        row()
        add(Image(assets.getSprite("chatArrow"))).width(5f).height(3f)

        // The bubble fades to transparent over 0.7 seconds, then detaches from its parent.
        addAction(
                sequence(
                        delay(duration),
                        color(Color(1f, 1f, 1f, 0f), .7f),
                        removeActor()
                )
        )
    }
}
