/*
 * Places a ChatView, named "chat", inside a Table that serves as the content of a top-aligned
 * PullContainer. The view is exposed so the top bar's chat button can drive it.
 */
package com.rennevio.multiworlds.gui.view.chat

import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.gui.view.PullContainer
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client

// Chat view inside a pullable container.
class PullableChat(assets: Assets, events: Events, client: Client) :
    PullContainer(
        assets,
        Table(),
        Align.top
    ) {
    val chatView: ChatView

    init {
        chatView = ChatView(assets, events, client)
        chatView.name = "chat"
        (actor as Table).add(chatView).pad(2f).minHeight(20f).grow()
    }

    /**
     * Stores the given value directly in the inherited `posY`.
     */
    fun setExpandStart(expand: Float) {
        posY = expand
    }
}
