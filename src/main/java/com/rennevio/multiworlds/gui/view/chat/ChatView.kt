/*
 * A chat panel made of a bottom-aligned scrolling list of messages, a row below it that holds an
 * input field only while chatting, and a puller sprite drawn under the panel. Lines already in
 * ChatQueue.chatLog are added at construction. Later NewChatMessageEvents are drained in draw, and
 * each one is appended and followed by a scroll to the bottom. chatButtonClicked opens the input,
 * and a second call or pressing enter sends non-empty text to the client and closes it, with the
 * player model's chatIndicator tracking whether the input is open.
 */
package com.rennevio.multiworlds.gui.view.chat

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.gui.model.ChatQueue
import com.rennevio.multiworlds.gui.view.GuiContainer
import com.rennevio.multiworlds.gui.view.GuiScrollGroup
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

class ChatView(private val assets: Assets, events: Events, private val client: Client) : Table() {

    private val newChatMessageEvents: EventListener<NewChatMessageEvent>
    private val chatPuller: TextureRegion
    private val chatTextBoxGroup: Table
    private val scrollPane: GuiScrollGroup

    init {
        // Creates the queue if it is absent, so that listen always has a queue to attach to.
        if (!events.queues.containsKey(NewChatMessageEvent::class.java)) {
            events.queues.put(NewChatMessageEvent::class.java, EventQueue<NewChatMessageEvent>())
        }
        newChatMessageEvents = events.queues[NewChatMessageEvent::class.java]!!.listen() as EventListener<NewChatMessageEvent>

        chatPuller = assets.getSprite("chatPuller")

        val messageTable = Table()
        scrollPane = GuiScrollGroup(messageTable)
        scrollPane.setScrollbarsVisible(true)
        scrollPane.setScrollingDisabled(true, false)

        val container = GuiContainer()
        container.transparent = true

        container.addTab(scrollPane).build()
        add(container).grow()

        (scrollPane.getActor() as Table).align(Align.bottomLeft)

        for (message in ChatQueue.chatLog) {
            addMessage(message)
        }
        scrollToBottom()

        chatTextBoxGroup = Table()

        row()
        add(chatTextBoxGroup).fillX().expandX()
    }

    fun chatButtonClicked() {
        if (chatTextBoxGroup.hasChildren()) {
            // The open branch adds only the TextField, so it is child 0.
            val textField = chatTextBoxGroup.getChild(0) as TextField
            val msg = textField.text
            // Empty text is not sent, but the field still closes.
            if (msg.length > 0) {
                val message = Message(MessageID.MSG_CHAT)
                message.writeString(textField.text)
                client.send(message)
            }

            chatTextBoxGroup.clearChildren()
            PlayerProvider.get().view.model.chatIndicator = false
        } else {
            val textField = TextField("", assets.skin, "body")
            // Copies the style so that changing the background leaves the skin's shared body style
            // untouched.
            val style = TextField.TextFieldStyle(textField.style)
            val smallGuiBox = NinePatch(assets.getSprite("smallGuiBox"), 6, 5, 6, 5)
            style.background = NinePatchDrawable(smallGuiBox)
            textField.style = style
            // Requires the view to already be on a stage.
            stage.setKeyboardFocus(textField)
            textField.onscreenKeyboard.show(true)
            // pressing enter sends the message and closes the text field
            textField.setTextFieldListener { textField, c ->
                if (c == '\r' || c == '\n') {
                    // Calls this method again, which now finds the field and takes the
                    // send-and-close branch.
                    chatButtonClicked()
                }
            }

            chatTextBoxGroup.add(textField).expandX().fillX().padTop(2f)
            PlayerProvider.get().view.model.chatIndicator = true
        }
    }

    private fun addMessage(message: String) {

        val skin = assets.skin
        val table = scrollPane.getActor() as Table
        table.row().left().padLeft(1f).padTop(-3f)

        val label = Label(message, skin, "body")

        label.setWrap(true)
        // Turns on markup on the shared font data, so bracketed color tags are parsed for every
        // label that uses this font.
        label.style.font.data.markupEnabled = true

        table.add(label).growX()
    }

    private fun scrollToBottom() {
        // Runs layout first so that the maximum scroll includes rows just added.
        scrollPane.layout()
        scrollPane.setScrollY(scrollPane.getMaxY())
        scrollPane.updateVisualScroll()
    }

    override fun draw(batch: Batch, parentAlpha: Float) {

        // New messages are handled only while the view is drawn, and each one scrolls the view to
        // the newest line.
        for (chatMessageEvent in newChatMessageEvents) {
            addMessage(chatMessageEvent.message)
            scrollToBottom()
        }


        super.draw(batch, parentAlpha)

        // Drawn after the panel so that it sits on top, centered horizontally and hanging below
        // the panel with 4 pixels of overlap. For example, a width of 200 and a 30×12 region at x
        // 0, y 50 put it at 85, 42.
        batch.draw(
            chatPuller, x + width / 2 - chatPuller.regionWidth / 2f,
            y - chatPuller.regionHeight + 4,
            originX,
            originY,
            chatPuller.regionWidth.toFloat(),
            chatPuller.regionHeight.toFloat(),
            scaleX,
            scaleY,
            rotation
        )
    }
}
