/*
 * Shows a world-selection screen with a scrolling backdrop, a pullable chat and a logout button in
 * the bottom-left corner. Each time the screen is shown it asks the server for the online worlds.
 * Each frame it keeps the main-menu music going, handles incoming messages, then draws the
 * background and the stage. `currentGui` holds one swappable actor, so setting a new one replaces
 * the old one on the stage. Logging out sends a logout message, disconnects the client and calls
 * `popFirst` on the game provider.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.gui.view.chat.PullableChat
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider

class WorldSelectionScreen(
    private val assets: Assets,
    events: Events,
    private val client: Client
) : GuiScreen(events) {

    private val scrollingBackground: ScrollingBackground =
        ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)
    /**
     * Only one actor is kept on the stage this way: the old one is removed before the new one is
     * added, and assigning null just clears it.
     */
    var currentGui: Actor? = null
        set(value) {
            field?.remove()
            field = value
            if (value != null) stage.addActor(value)
        }

    init {

        val pullableChat = PullableChat(assets, events, client)


        pullableChat.top()
            .setFillParent(true)

        stage.addActor(pullableChat)

        val logoutButton = TextButton(
            localizationManager.getText("logout.button.text"),
            assets.skin
        )

        logoutButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {

                // The logout message is sent before `disconnect()`, while the connection is still
                // open.
                val message = Message(MessageID.MSG_LOGOUT)
                client.send(message)
                client.disconnect()

                GameProvider.get().popFirst()

            }
        })

        val logoutButtonTable = Table()

        logoutButtonTable.defaults().pad(5f)

        logoutButtonTable.add(logoutButton)
            .width(70f)


        // Filling the parent and aligning bottom-left puts the 70-wide button, padded by 5, in the
        // screen's lower-left corner.
        logoutButtonTable.setFillParent(true)
        logoutButtonTable.align(Align.bottomLeft)

        stage.addActor(logoutButtonTable)
    }

    override fun render(delta: Float) {

        // Volume and `play()` are applied every frame, so a changed music setting takes effect at
        // once and a finished track starts again.
        val mainMenuTheme: Music = assets.getMusic("defaultPack/sounds/mainMenuTheme.mp3")

        mainMenuTheme.volume = assets.settings.musicVolume
        mainMenuTheme.play()

        client.receive()

        scrollingBackground.renderScrollingBackground()

        super.render(delta)

    }

    override fun resize(
        width: Int,
        height: Int
    ) {
        super.resize(width, height)

        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }

    override fun show() {
        super.show()

        // The online-worlds request is sent on every show, not once at construction.
        val message = Message(MessageID.MSG_ONLINE_WORLDS)
        client.send(message)
    }
}
