/*
 * Builds the login form on the stage and hands the entered credentials to a ConnectionScreen. The
 * init block adds three fill-parent groups to the stage: the centred form, a back button at the
 * bottom left and a logo at the top. It also adds one stage-wide capture listener for Escape and
 * Enter. The fields start with the values saved in settings. Those values are written back when
 * the remember-me box is toggled, and again on each login while that flag is set. render draws the
 * scrolling background before the stage, and resize keeps both matched to the window.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.GameProvider

class LoginScreen(private val assets: Assets, events: Events, private val client: Client) : GuiScreen(events) {

    /**
     * Height is passed first and width second, and resize later updates the same two values.
     */
    private val scrollingBackground = ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)

    init {
        val patch = NinePatch(assets.getSprite("inventoryBox"), 9, 9, 9, 9)
        val guiBox = NinePatchDrawable(patch)

        val loginHeader = Label(localizationManager.getText("submitlogin.button.text"), assets.skin)

        val usernameLabel = Label(localizationManager.getText("username.label.text"), assets.skin, "body")
        val passwordLabel = Label(localizationManager.getText("password.label.text"), assets.skin, "body")

        // Both fields start with the stored values, which the checkbox listener blanks when
        // remember-me is turned off.
        val usernameText = TextField(assets.settings.username, assets.skin, "body")
        usernameText.messageText = localizationManager.getText("username.textfield.text")

        val passwordText = TextField(assets.settings.password, assets.skin, "body")
        passwordText.messageText = localizationManager.getText("password.textfield.text")
        // The asterisk is only used because password mode is switched on on the next line.
        passwordText.setPasswordCharacter('*')
        passwordText.isPasswordMode = true

        val rememberMeBox = CheckBox("  Remember me", assets.skin, "body")
        rememberMeBox.isChecked = assets.settings.rememberMe
        rememberMeBox.addListener(object : ChangeListener() {

            override fun changed(changeEvent: ChangeEvent, actor: Actor) {

                // Toggling the box saves at once. Checking it stores whatever is currently typed,
                // unchecking it blanks the stored username and password, and in either case the
                // settings file is rewritten.
                assets.settings.rememberMe = rememberMeBox.isChecked

                if (rememberMeBox.isChecked) {

                    assets.settings.username = usernameText.text
                    assets.settings.password = passwordText.text

                } else {
                    assets.settings.username = ""
                    assets.settings.password = ""
                }

                assets.settings.writeSettingsToJsonFile()
            }
        })
        rememberMeBox.left()

        val submitButton = TextButton(localizationManager.getText("submitlogin.button.text"), assets.skin)
        submitButton.addListener(object : ClickListener() {

            override fun clicked(event: InputEvent, x: Float, y: Float) {

                loginButtonClick(usernameText, passwordText)
            }
        })

        val noAccountMessage = Label(localizationManager.getText("noaccount.label.text"), assets.skin, "body")
        val redirectToRegister = Label(localizationManager.getText("here.label.text"), assets.skin, "body")
        redirectToRegister.color = Color.ORANGE
        redirectToRegister.width = 200f
        redirectToRegister.addListener(object : ClickListener() {

            override fun clicked(e: InputEvent, x: Float, y: Float) {

                // Pushes a new RegistrationScreen that shares this screen's assets, events and
                // client.
                GameProvider.get().pushScreen(RegistrationScreen(assets, events, client))
            }
        })

        val hg = HorizontalGroup()
        hg.addActor(noAccountMessage)
        hg.addActor(redirectToRegister)

        val redirectWrapper = Table()
        redirectWrapper.defaults().pad(0f).fill().expand()
        redirectWrapper.add(hg)

        val backButton = TextButton(localizationManager.getText("back.button.text"), assets.skin)
        backButton.addListener(object : ClickListener() {

            override fun clicked(e: InputEvent, x: Float, y: Float) {
                GameProvider.get().popFirst()
            }
        })

        val container = Container<Table>()
        // In a fill-parent container, padTop moves the centred form down by half the padding. For
        // example, on a 600-high stage the form is centred in the lower 550, so it sits 25 units
        // below the middle.
        container.padTop(50f)

        val loginTable = Table(assets.skin)
        loginTable.defaults().pad(2f)

        loginTable.add(loginHeader).center().colspan(2)
        loginTable.row()

        // Label and field columns are 75 and 150 wide. The header, checkbox, redirect and submit
        // rows span both columns.
        loginTable.columnDefaults(0).width(75f)
        loginTable.columnDefaults(1).width(150f)
        loginTable.add(usernameLabel)
        loginTable.add(usernameText)
        loginTable.row()

        loginTable.add(passwordLabel)
        loginTable.add(passwordText)
        loginTable.row()

        loginTable.add(rememberMeBox).colspan(2).left().growX().padLeft(7f)
        loginTable.row()

        // width(0f) with expand and fill stops the redirect row's preferred width from widening
        // the table beyond its two columns.
        loginTable.add(redirectWrapper).colspan(2).width(0f).expand().fill().left()
        loginTable.row()

        loginTable.add(submitButton).colspan(2).center()
        loginTable.background = guiBox

        container.actor = loginTable
        container.setFillParent(true)

        stage.addActor(container)

        val backButtonTable = Table(assets.skin)
        backButtonTable.defaults().pad(5f).width(70f)
        backButtonTable.add(backButton)
        backButtonTable.setFillParent(true)
        backButtonTable.align(Align.bottomLeft)

        stage.addActor(backButtonTable)

        val logoTable = Table()
        logoTable.add(Image(SpriteManager.instance.getSprite("logo"))).width(294f).height(98f).pad(20f)
        logoTable.setFillParent(true)
        logoTable.align(Align.top)

        stage.addActor(logoTable)

        // As a capture listener on the stage, it sees key presses before a focused text field
        // handles them.
        stage.addCaptureListener(object : InputListener() {

            override fun keyDown(e: InputEvent, keycode: Int): Boolean {

                // Escape returns true, which marks the event handled.
                if (keycode == Keys.ESCAPE) {
                    GameProvider.get().popScreen()
                    return true

                } else if (keycode == Keys.ENTER) {
                    // Enter returns false after starting the login, so the key still reaches the
                    // focused actor.
                    loginButtonClick(usernameText, passwordText)

                }

                return false
            }
        })
    }

    /**
     * Reads the current field texts and saves them to settings only when remember-me is on. It
     * then pushes a ConnectionScreen with those credentials and the flags false and true, and
     * posts a localized connecting message as a chat event.
     */
    private fun loginButtonClick(usernameText: TextField, passwordText: TextField) {

        val username = usernameText.text
        val password = passwordText.text

        if (assets.settings.rememberMe) {
            assets.settings.username = username
            assets.settings.password = password
            assets.settings.writeSettingsToJsonFile()
        }

        GameProvider.get().pushScreen(ConnectionScreen(assets, events, client, username, password, false, true))
        events.send(NewChatMessageEvent(localizationManager.getText("connectingserver.chatmessage.text")))
    }

    override fun render(delta: Float) {
        // The background is drawn first so the stage actors render on top of it.
        scrollingBackground.renderScrollingBackground()
        super.render(delta)
    }

    override fun resize(width: Int, height: Int) {
        // Passing true re-centres the camera, so the fill-parent tables lay out for the new size.
        // The background receives the same dimensions.
        stage.viewport.update(width, height, true)
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }
}
