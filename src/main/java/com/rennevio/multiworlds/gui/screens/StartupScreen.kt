/*
 * Builds the main menu from a framed column of four buttons under a top-aligned logo, all on the
 * screen's stage and drawn over a scrolling background. The login and credits buttons push new
 * screens onto the game's screen stack. The settings button opens a popup on this stage, and the
 * Discord button disables itself and hands itself and this screen to a confirmation popup. render
 * draws the background before the stage, and resize keeps both matched to the window.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.game.ScrollingBackground
import com.rennevio.multiworlds.gui.GuiScreen
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.GameProvider
import unnamed.CreditsScreen

/**
 * Main menu. It is the first screen on the stack, so every popFirst() comes back here.
 */
class StartupScreen(private val assets: Assets, events: Events, private val client: Client) : GuiScreen(events) {

    private val scrollingBackground = ScrollingBackground(Gdx.graphics.height, Gdx.graphics.width)

    init {
        // The 9-pixel borders of the sprite keep their size while its middle stretches to fit the
        // menu.
        val patch = NinePatch(assets.getSprite("inventoryBox"), 9, 9, 9, 9)
        val guiBox = NinePatchDrawable(patch)

        val loginButton = TextButton(localizationManager.getText("submitlogin.button.text"), assets.skin)
        loginButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                // Pushed rather than set, so popping the login screen comes back to this menu.
                GameProvider.get().pushScreen(LoginScreen(assets, events, client))
            }
        })

        // Before login there is no player, so the settings show no skin colour buttons.
        val settingsButton = TextButton(localizationManager.getText("settings.button.text"), assets.skin)
        settingsButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                // The settings popup goes onto this stage instead of becoming a screen, so the
                // menu stays the current screen.
                val gui = GuiPopUp()
                gui.build(assets, SettingsScreen(assets, client), true)
                stage.addActor(gui)
            }
        })

        val creditsButton = TextButton("Credits", assets.skin)
        creditsButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                GameProvider.get().pushScreen(CreditsScreen(assets, events))
            }
        })

        // The popup enables the button again when it closes.
        val discordButton = TextButton("Discord", assets.skin)
        discordButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                // Disabled first, so further clicks can't open more popups while one is open.
                discordButton.touchable = Touchable.disabled
                stage.addActor(LinkConfirmationPopup(assets, stage, discordButton, this@StartupScreen))
            }
        })

        val menu = Table(assets.skin)
        // Each cell gets 2 units of padding and a width of 150, so all four buttons have the same
        // width.
        menu.defaults().pad(2f).width(150f)
        menu.add(loginButton)
        menu.row()
        menu.add(settingsButton)
        menu.row()
        menu.add(creditsButton)
        menu.row()
        menu.add(discordButton)
        menu.background = guiBox

        val container = Container<Table>()
        // The container fills the stage and holds the menu, 50 units of top padding lower.
        container.padTop(50f)
        container.actor = menu
        container.setFillParent(true)
        stage.addActor(container)

        val logoTable = Table()
        // Fixed at 294 by 98 with 20 units of padding, and held at the stage's top by the align
        // below.
        logoTable.add(Image(SpriteManager.instance.getSprite("logo"))).width(294f).height(98f).pad(20f)
        logoTable.setFillParent(true)
        logoTable.align(Align.top)
        stage.addActor(logoTable)
    }

    /**
     * LinkConfirmationPopup calls show() again when it closes while this screen is showing, so the
     * stage is registered only if it is not already.
     */
    override fun show() {
        // The processor is cast to an InputMultiplexer, and passing true makes contains compare by
        // identity, looking for this exact stage.
        if (!(Gdx.input.inputProcessor as InputMultiplexer).processors.contains(stage, true)) {
            super.show()
        }
    }

    override fun render(delta: Float) {
        // The background is drawn first, so the menu and logo appear over it.
        scrollingBackground.renderScrollingBackground()
        super.render(delta)
    }

    override fun resize(width: Int, height: Int) {
        // Passing true recentres the camera on the new window size.
        stage.viewport.update(width, height, true)
        scrollingBackground.screenHeight = height
        scrollingBackground.screenWidth = width
    }
}
