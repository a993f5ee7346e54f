/*
 * Shows a waiting screen with a scrolling backdrop and a pullable chat overlay. Each frame it
 * first handles incoming network messages from the client, then draws the background, then lets
 * the base screen draw the stage. Resizes are forwarded so the background tracks the window size.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.gui.view.chat.PullableChat
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client

class WorldJoiningScreen(assets: Assets, events: Events, private val client: Client) : GuiScreen(
    events
) {

    private val scrollingBackground: ScrollingBackground =
        ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)

    init {

        val chat = PullableChat(assets, events, client)
        chat.setExpandStart(138f)

        chat.top()
            .setFillParent(true)

        stage.addActor(chat)
    }

    override fun render(delta: Float) {

        // Incoming messages are handled before anything is drawn, so their effects show up in this
        // same frame.
        client.receive()

        scrollingBackground.renderScrollingBackground()

        // The stage is drawn after the background, so the chat appears on top of it.
        super.render(delta)
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)

        // The background was built with the window size at construction time and must be updated
        // here or it keeps the old size.
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }
}
