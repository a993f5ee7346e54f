/*
 * Screen shown while connecting and signing in. It shows a chat panel and a back button over a
 * scrolling background, and each render moves a handshake forward. Once connected, the handshake
 * requests a file download, then item data, then sends a login or register message. Each request
 * is sent at most once, guarded by the tried flags. Nothing in this class sets downloadedFiles or
 * gotItemData, so the handshake waits for outside code to set them. Disconnects become chat lines,
 * and an outdated client is warned once.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.event.network.DisconnectEvent
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.gui.view.chat.PullableChat
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider

class ConnectionScreen @JvmOverloads constructor(
    val assets: Assets,
    events: Events,
    private val client: Client,
    private val username: String,
    private val password: String,
    private val isRegistering: Boolean,
    connect: Boolean,
    private val email: String = ""
) : GuiScreen(events) {
    /**
     * Created at construction, before init runs connect, so a disconnect from that attempt is
     * already queued for the first render.
     */
    private val disconnectEvents: EventListener<DisconnectEvent> =
        events.listen<DisconnectEvent>()
    private var triedLoggingIn = false
    var downloadedFiles: Boolean = false
    var gotItemData: Boolean = false
    private var triedDownloadingFiles: Boolean = false
    private var triedGettingItemData: Boolean = false
    private var saidWrongVersion: Boolean = false
    private val scrollingBackground: ScrollingBackground =
        ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)

    init {
        // Add chat
        val chat = PullableChat(assets, events, client).apply {
            setExpandStart(138f)
        }
        chat.top().setFillParent(true)
        stage.addActor(chat)

        createAndShowConnectionTable()
        // With connect false, the handshake in render waits until the client reports it is
        // connected.
        // The multiworlds.host property points the client at another server host, such as a local one.
        if (connect) {
            // A connect request goes to port 7777. If the system property is not set, the default
            // host is used.
            client.connect(System.getProperty("multiworlds.host", "server-host.example"), 7777)
        }
    }

    private fun createAndShowConnectionTable() {
        val connectionTable = Table(assets.skin).apply {
            // Cell defaults apply to every button added to this table.
            defaults().pad(5f).width(70f)
        }

        connectionTable.add(TextButton(localizationManager.getText("back.button.text"), connectionTable.skin).also {
            it.addListener(object : ClickListener() {
                override fun clicked(e: InputEvent, x: Float, y: Float) {
                    // Leaves this screen by popping it from the game's screen stack.
                    GameProvider.get().popScreen()
                }
            })
        })

        connectionTable.setFillParent(true)
        connectionTable.align(Align.bottomLeft)
        stage.addActor(connectionTable)
    }

    override fun render(delta: Float) {
        // Iterating drains the listener, so each disconnect produces exactly one chat line.
        for (ignored in disconnectEvents) {
            events.send(NewChatMessageEvent("~rFailed to connect to server~5, please try again later."))
        }

        if (client.isConnected) {
            if (downloadedFiles) {
                if (gotItemData) {
                    if (!triedLoggingIn) {
                        // Fields are written as username, then email only when registering, then
                        // password.
                        val message = Message(if (isRegistering) MessageID.MSG_REGISTER else MessageID.MSG_LOGIN).apply {
                            writeString(username)
                            if (isRegistering) {
                                writeString(email)
                            }
                            writeString(password)
                        }
                        client.send(message)
                        triedLoggingIn = true
                        events.send(if (isRegistering) NewChatMessageEvent(
                            "~5Creating account..."
                        ) else NewChatMessageEvent(
                            "~5Logging in..."
                        ))
                    }
                } else {
                    if (!triedGettingItemData) {
                        val itemDataMessage = Message(MessageID.MSG_ITEM_DATA)
                        client.send(itemDataMessage)
                        events.send(NewChatMessageEvent("~5Loading item data..."))
                        triedGettingItemData = true
                    }
                }
            } else {
                if (!triedDownloadingFiles) {
                    val message = Message(MessageID.MSG_DOWNLOAD_FILE).apply {
                        // Sends the locally stored file version with the download request.
                        writeInt(assets.settings.fileVersion)
                    }
                    client.send(message)
                    triedDownloadingFiles = true
                }
            }
            // Runs on every frame while connected, including after the login message, so replies
            // keep being read.
            client.receive()
        } else if (client.isWrongVersion && !saidWrongVersion) {
            events.send(NewChatMessageEvent("~5You have an ~routdated client~5."))
            events.send(NewChatMessageEvent("~5Download the newest version to play again."))
            // Without this flag the warning would be posted again on every frame while the version
            // stays wrong.
            saidWrongVersion = true
        }
        // The background is drawn on every frame, whatever the connection state.
        scrollingBackground.renderScrollingBackground()

        super.render(delta)
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        // Keeps the background sized to the new window so it keeps covering it.
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }
}
