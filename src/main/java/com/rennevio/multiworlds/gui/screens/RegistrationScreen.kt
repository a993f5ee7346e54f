/*
 * Builds a registration form (username, email, password, repeated password) on the inherited
 * stage, above a scrolling background, with a logo at the top and a back button at the bottom
 * left. Clicking submit or pressing Enter runs registerButtonClick. That method runs the
 * password-match, profanity, email and length checks, posts a chat message for each failure and
 * then pushes a ConnectionScreen. Escape and the back button pop this screen. render and resize
 * keep the background in step with the stage.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.event.NewChatMessageEvent
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.gui.model.PossibleErrors
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.GameProvider

class RegistrationScreen(
    private val assets: Assets,
    events: Events,
    private val client: Client
) : GuiScreen(events) {

    /**
     * Sized from the window at construction; resize updates it afterwards. Height is passed before
     * width, matching the constructor's parameter order.
     */
    private val scrollingBackground = ScrollingBackground(
        Gdx.graphics.height,
        Gdx.graphics.width
    )

    /**
     * Maps each field caption to the checks that validate() runs on it. Only "username" and
     * "password" are keys, so those are the only captions validate() accepts.
     */
    private val mapper: HashMap<String, Array<PossibleErrors>> =
        object : HashMap<String, Array<PossibleErrors>>() {
            init {
                put("username", arrayOf(PossibleErrors.EMPTY, PossibleErrors.MIN_LENGTH, PossibleErrors.MAX_LENGTH))
                put("password", arrayOf(PossibleErrors.EMPTY, PossibleErrors.MIN_LENGTH, PossibleErrors.MAX_LENGTH))
            }
        }

    init {
        // The 9-pixel borders keep the box corners unstretched when the table grows to fit its
        // rows.
        val patch = NinePatch(assets.getSprite("inventoryBox"), 9, 9, 9, 9)
        val guiBox = NinePatchDrawable(patch)

        val registerHeader = Label(localizationManager.getText("submitregister.button.text"), assets.skin)

        val usernameLabel = Label(localizationManager.getText("username.label.text"),  assets.skin, "body")
        val emailLabel = Label(localizationManager.getText("email.label.text"), assets.skin, "body")
        val passwordLabel = Label(localizationManager.getText("password.label.text"), assets.skin, "body")
        val repeatPasswordLabel = Label(localizationManager.getText("repeatpassword.label.text"),  assets.skin, "body")

        // Fields start empty, and the message text shows as a grey hint until the user types.
        val usernameText = TextField("", assets.skin, "body")
        usernameText.setMessageText(localizationManager.getText("username.textfield.text"))
        val emailText = TextField("", assets.skin, "body")
        emailText.setMessageText(localizationManager.getText("email.textfield.text"))
        val passwordText = TextField("",  assets.skin, "body")
        passwordText.setMessageText(localizationManager.getText("password.textfield.text"))
        passwordText.setPasswordCharacter('*')
        passwordText.isPasswordMode = true
        val repeatPasswordText = TextField("", assets.skin, "body")
        repeatPasswordText.setMessageText(localizationManager.getText("repeatpassword.textfield.text"))
        repeatPasswordText.setPasswordCharacter('*')
        repeatPasswordText.isPasswordMode = true

        val submitButton = TextButton(localizationManager.getText("submitregister.button.text"), assets.skin, "body")
        // The listener captures the four fields, so the handler always reads their current text at
        // click time.
        submitButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                registerButtonClick(usernameText, passwordText, repeatPasswordText, emailText)
            }
        })

        val backButton = TextButton(localizationManager.getText("back.button.text"), assets.skin, "body")
        backButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                GameProvider.get().popScreen()
            }
        })

        val registerTable = Table(assets.skin)
        registerTable.defaults().pad(5.0f)

        // The header spans both columns. Column widths are set right after it, so the label column
        // is 150 wide and the field column 300 wide for the rows below.
        registerTable.add(registerHeader).center().colspan(2)
        registerTable.row()
        registerTable.columnDefaults(0).width(150.0f)
        registerTable.columnDefaults(1).width(300.0f)
        registerTable.add(usernameLabel)
        registerTable.add(usernameText)
        registerTable.row()
        registerTable.add(emailLabel)
        registerTable.add(emailText)
        registerTable.row()
        registerTable.add(passwordLabel)
        registerTable.add(passwordText)
        registerTable.row()
        registerTable.add(repeatPasswordLabel)
        registerTable.add(repeatPasswordText)
        registerTable.row()
        registerTable.add(submitButton).colspan(2).center()

        registerTable.background = guiBox

        val container = Container<Table>()
        container.actor = registerTable
        // Fills the stage and pushes the centred form 70 units down from the top.
        container.padTop(70f)
        container.setFillParent(true)

        val backButtonTable = Table(assets.skin)
        backButtonTable.defaults().pad(5.0f).width(70f)
        backButtonTable.add(backButton)
        backButtonTable.setFillParent(true)
        // Because the table fills the stage, this alignment pins the single back button to the
        // bottom-left corner.
        backButtonTable.align(Align.bottomLeft)

        val imageTable = Table();
        imageTable.add(Image(SpriteManager.instance.getSprite("logo")))
            .width(294f)
            .height(98f)
            .pad(20f)
        imageTable.setFillParent(true)
        imageTable.align(Align.top)
        // Actors draw in the order they are added, so the logo table goes under the form and the
        // back button.
        stage.addActor(imageTable)

        stage.addActor(container)
        stage.addActor(backButtonTable)
        // Escape goes back, Enter submits the form
        stage.addCaptureListener(object: InputListener()  {
            override fun keyDown(event: InputEvent, keycode: Int): Boolean {
                return if (keycode == Keys.ESCAPE) {
                    GameProvider.get().popScreen()
                    true
                } else if (keycode == Keys.ENTER) {
                    registerButtonClick(usernameText, passwordText, repeatPasswordText, emailText)
                    true
                } else {
                    false
                }
            }
        })
    }

    /**
     * Runs every check listed for the caption without stopping at the first failure, so each
     * failed rule posts its own chat message. It returns true when at least one check failed, so
     * true means invalid. A caption missing from mapper makes the !! throw.
     */
    private fun validate(input: String, caption: String): Boolean {
        var errors = false
        for (error in mapper[caption]!!) {
            if (!error.validate(input)) {
                error.addChatMessage(events, caption)
                errors = true
            }
        }
        return errors
    }

    /**
     * Every check runs even after an earlier one fails, so the user sees all problems at once. The
     * email is checked only by the profanity filter's isEmailValid, not by the length checks in
     * mapper.
     */
    private fun registerButtonClick(
        usernameText: TextField,
        passwordText: TextField,
        repeatPasswordText: TextField,
        emailText: TextField
    ) {
        val username = usernameText.text
        val password = passwordText.text
        val repeatedPassword = repeatPasswordText.text
        val email = emailText.text

        var passwordsCorrect = true
        if (password != repeatedPassword) {
            passwordsCorrect = false
            val chatText = localizationManager.getText("repeatpassword.chatmessage.text")
            events.send(NewChatMessageEvent(chatText))
        }

        var userNameAllowed = true
        if (!assets.profanityFilter.isMessageAllowed(username)) {
            userNameAllowed = false
            val chatText = localizationManager.getText("usernameallowed.chatmessage.text")
            events.send(NewChatMessageEvent(chatText))
        }

        var emailValid = true
        if (!assets.profanityFilter.isEmailValid(email)) {
            emailValid = false
            val chatText = localizationManager.getText("emailvalid.chatmessage.text")
            events.send(NewChatMessageEvent(chatText))
        }

        val usernameInvalid = this.validate(username, "username")
        val passwordInvalid = this.validate(password, "password")

        // Registration proceeds only when all five checks pass, for example matching passwords, a
        // filter-approved username, a valid email, and both username and password passing EMPTY,
        // MIN_LENGTH and MAX_LENGTH.
        if (!usernameInvalid && !passwordInvalid && userNameAllowed && passwordsCorrect && emailValid) {
            val game = GameProvider.get()
            // On success the ConnectionScreen gets both flags set to true and the email. The other
            // branch passes false for both flags and leaves the email out.
            game.pushScreen(
                ConnectionScreen(
                    assets,
                    events,
                    client,
                    username,
                    password,
                    true,
                    true,
                    email
                )
            )

            // The "connecting" message is sent after the new screen is pushed, so it appears while
            // that screen is showing.
            val chatText = localizationManager.getText("connectingserver.chatmessage.text")
            events.send(NewChatMessageEvent(chatText))
        } else {
            GameProvider.get()
                .pushScreen(
                    ConnectionScreen(
                        assets,
                        events,
                        client,
                        username,
                        password,
                        false,
                        false
                    )
                )
        }
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recentres the camera, so the fill-parent tables stay aligned to the new
        // window size.
        stage.viewport.update(width, height, true)
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }

    /**
     * The background is drawn before the stage so the form is painted over it. Reversing the order
     * would hide the UI behind the background.
     */
    override fun render(delta: Float) {
        scrollingBackground.renderScrollingBackground()
        super.render(delta)
    }
}
