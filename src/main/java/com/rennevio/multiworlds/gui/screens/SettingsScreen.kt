/*
 * Builds the settings panel as a scene2d Table of checkboxes, sliders, key-binding buttons,
 * optional skin-color buttons and a reset button, and writes each change into assets.settings and
 * saves it to the JSON file at once. Rebinding a key is a two-step exchange: a control button's
 * click listener records which button and control name are pending and shows "...", then the
 * table's own keyDown listener stores the next key pressed. Because draw grabs keyboard focus for
 * this table every frame, key presses reach that listener. Reset restores defaults, rewrites the
 * key-button labels and then syncs the checkboxes and sliders.
 */
package com.rennevio.multiworlds.gui.screens

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Slider
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.manager.LocalizationManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider
import java.lang.reflect.Modifier

/**
 * Table that contains all the settings options.
 */
class SettingsScreen(private val assets: Assets, client: Client) : Table() {
    /**
     * Filled once in init with the int value of every non-private Input.Keys field, skipping
     * UNKNOWN and ANY_KEY.
     */
    private val possibleKeybindings = ArrayList<Int>()
    private lateinit var leftControlButton: TextButton
    private lateinit var rightControlButton: TextButton
    private lateinit var upControlButton: TextButton
    private lateinit var downControlButton: TextButton
    private lateinit var openInventoryControlButton: TextButton
    private lateinit var openRecipesControlButton: TextButton
    private lateinit var switchSmartControlButton: TextButton
    /**
     * Set and cleared together with buttonUnderChange, so either a rebind is pending with a known
     * button or neither is set.
     */
    private var changingControls = false
    private var buttonUnderChange: TextButton? = null
    /**
     * Control name passed to settings.setControl when the pending rebind completes, such as
     * "moveLeft".
     */
    private var controlUnderChange: String = ""

    init {
        // Reflection reads each declared constant of Input.Keys, so the list follows whatever key
        // codes the library defines.
        for (field in Input.Keys::class.java.declaredFields) {
            try {
                if (!Modifier.isPrivate(field.modifiers)) {
                    if (field.getInt(field) != Input.Keys.UNKNOWN && field.getInt(field) != Input.Keys.ANY_KEY) {
                        possibleKeybindings.add(field.getInt(field))
                    }
                }
            } catch (e: IllegalAccessException) {
                // A field that cannot be read is only logged and left out of the list.
                e.printStackTrace()
            }
        }

        // Handles only a pending rebind: it shows the new key's name, stores and saves it, then
        // clears both state fields. It returns true for every key, so each key-down reaching this
        // table counts as handled even when nothing is pending.
        addListener(object : InputListener() {
            override fun keyDown(e: InputEvent, keyCode: Int): Boolean {
                if (changingControls && buttonUnderChange != null) {
                    buttonUnderChange?.setText(assets.settings.getControlAsString(keyCode))
                    assets.settings.setControl(controlUnderChange, keyCode)
                    assets.settings.writeSettingsToJsonFile()
                    changingControls = false
                    buttonUnderChange = null
                }

                return true
            }
        })

        val skin = assets.skin
        val settings = assets.settings
        LocalizationManager.getInstance()

        val header = Label("Settings", skin)

        val fullscreenBox = CheckBox(" Fullscreen", skin, "body")
        fullscreenBox.isChecked = settings.fullscreen
        fullscreenBox.addListener(object : ChangeListener() {
            override fun changed(changeEvent: ChangeListener.ChangeEvent, actor: Actor) {
                settings.fullscreen = fullscreenBox.isChecked

                // Fullscreen takes the monitor's current display mode, while windowed mode
                // restores the saved width and height.
                if (settings.fullscreen) Gdx.graphics.setFullscreenMode(
                        Gdx.graphics.displayMode
                ) else Gdx.graphics.setWindowedMode(settings.screenWidth, settings.screenHeight)

                settings.writeSettingsToJsonFile()
            }
        })
        fullscreenBox.left()

        val smoothCameraBox = CheckBox(" Smooth camera", skin, "body")
        smoothCameraBox.isChecked = settings.smoothCamera
        smoothCameraBox.addListener(object : ChangeListener() {
            override fun changed(changeEvent: ChangeListener.ChangeEvent, actor: Actor) {
                settings.smoothCamera = smoothCameraBox.isChecked
                settings.writeSettingsToJsonFile()
            }
        })
        smoothCameraBox.left()

        val scrollBox = CheckBox(" Hotbar scroll wheel", skin, "body")
        scrollBox.isChecked = settings.scroll
        scrollBox.addListener(object : ChangeListener() {
            override fun changed(changeEvent: ChangeListener.ChangeEvent, actor: Actor) {
                settings.scroll = scrollBox.isChecked
                settings.writeSettingsToJsonFile()
            }
        })
        scrollBox.left()

        // This first click listener resets and saves the settings and relabels the key buttons. A
        // second listener added below then copies the defaults into the other widgets, so the
        // settings already hold the defaults when it reads them.
        val resetSettingsButton = TextButton("Reset Settings", skin, "body")
        resetSettingsButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                settings.resetDefaults()
                settings.writeSettingsToJsonFile()
                loadTextButtonText()
            }
        })

        // Range 0 to 1 in steps of 0.01, which matches the stored volume fraction.
        val musicVolumeSlider = Slider(0f, 1f, 0.01f, false, skin)
        musicVolumeSlider.value = settings.musicVolume
        musicVolumeSlider.addListener(object : ChangeListener() {
            override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                settings.musicVolume = musicVolumeSlider.value
                settings.writeSettingsToJsonFile()
            }
        })

        val volumeSlider = Slider(0f, 1f, 0.01f, false, skin)
        volumeSlider.value = settings.soundVolume
        volumeSlider.addListener(object : ChangeListener() {
            override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                settings.soundVolume = volumeSlider.value
                settings.writeSettingsToJsonFile()
            }
        })

        // Steps of 1 between 4 and 9, so toInt below only drops a zero fraction, for example 6.0
        // becomes 6 slots.
        val hotbarSlider = Slider(4f, 9f, 1f, false, skin)
        hotbarSlider.value = settings.slots.toFloat()
        hotbarSlider.addListener(object : ChangeListener() {
            override fun changed(event: ChangeListener.ChangeEvent, actor: Actor) {
                settings.slots = hotbarSlider.value.toInt()
                settings.writeSettingsToJsonFile()
            }
        })

        // After a reset the checkboxes and sliders show the defaults too; the fullscreen box's
        // change listener applies the default display mode.
        resetSettingsButton.addListener(object : ClickListener() {
            override fun clicked(e: InputEvent, x: Float, y: Float) {
                // Setting a value here fires each widget's change listener, so every one of these
                // lines also saves the file again.
                fullscreenBox.isChecked = settings.fullscreen
                smoothCameraBox.isChecked = settings.smoothCamera
                scrollBox.isChecked = settings.scroll
                musicVolumeSlider.value = settings.musicVolume
                volumeSlider.value = settings.soundVolume
                hotbarSlider.value = settings.slots.toFloat()
            }
        })

        // Applies to the cells added after it: each gets width 110 and padding 5.
        defaults().width(110f).pad(5f)

        add(header)
        row()
        add(fullscreenBox)
        row()
        add(smoothCameraBox)
        row()
        add(Label("Music volume: ", skin, "body"))
        add(musicVolumeSlider)
        row()
        add(Label("Sound volume: ", skin, "body"))
        add(volumeSlider)
        row()
        add(Label("Number of slots: ", skin, "body"))
        add(hotbarSlider)
        row()
        // width(0f) replaces the 110 default so the cell takes its size from the two columns it
        // spans, and fill stretches the checkbox across them.
        add(scrollBox).colspan(2).width(0f).fill()
        row()
        // Each call adds a label cell and a button cell to the current row. The buttons are kept
        // in fields so that loadTextButtonText can relabel them later.
        leftControlButton = addControlButton(this, "Left", "moveLeft", settings.moveLeft)
        row()
        rightControlButton = addControlButton(this, "Right", "moveRight", settings.moveRight)
        row()
        upControlButton = addControlButton(this, "Up", "moveUp", settings.moveUp)
        row()
        downControlButton = addControlButton(this, "Down", "moveDown", settings.moveDown)
        row()
        openInventoryControlButton = addControlButton(
                this,
                "Open inventory",
                "openInventory",
                settings.openInventory
        )
        row()
        openRecipesControlButton = addControlButton(
                this,
                "Open recipes",
                "openRecipes",
                settings.openRecipes
        )

        row()
        switchSmartControlButton =
                addControlButton(this, "Smart cursor", "switchSmartCursor", settings.switchSmartCursor)

        // The skin-color row is built only when a player exists at the time this table is
        // constructed and is not added later.
        val player = PlayerProvider.get()

        if (player != null) {
            row()
            val skinColorLabel = Label("Skin color:", assets.skin, "body")
            add(skinColorLabel)
            val colorList = Table()
            colorList.defaults().width(20f).pad(2f)

            // Five buttons labelled 0 to 4. Clicking one sends its index as one byte, so button
            // "3" sends MSG_CHANGE_SKIN_COLOR with byte 3.
            for (i in 0..4) {
                val colorButton = TextButton(i.toString(), skin, "body")
                colorButton.addListener(object : ClickListener() {
                    override fun clicked(e: InputEvent, x: Float, y: Float) {
                        val msg = Message(MessageID.MSG_CHANGE_SKIN_COLOR)
                        msg.writeByte(i)
                        client.send(msg)
                    }
                })
                colorList.add(colorButton)
            }
            add(colorList).growX()
        }

        row()
        add(resetSettingsButton)

        defaults()
    }

    /**
     * Rewrites all seven key-button labels from the current settings. Besides reset, a
     * control-button click uses it to cancel a pending rebind, which removes the "..." label.
     */
    internal fun loadTextButtonText() {
        val settings = assets.settings
        leftControlButton.setText(settings.getControlAsString(settings.moveLeft))
        rightControlButton.setText(settings.getControlAsString(settings.moveRight))
        upControlButton.setText(settings.getControlAsString(settings.moveUp))
        downControlButton.setText(settings.getControlAsString(settings.moveDown))
        openInventoryControlButton.setText(settings.getControlAsString(settings.openInventory))
        openRecipesControlButton.setText(settings.getControlAsString(settings.openRecipes))
        switchSmartControlButton.setText(settings.getControlAsString(settings.switchSmartCursor))
    }

    /**
     * This runs each frame, so while the table is drawn no other actor in the stage keeps keyboard
     * focus for long.
     */
    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        // Keeps keyboard focus on this table so the key listener receives key presses.
        stage.setKeyboardFocus(this)
    }

    /**
     * Adds a label and a key button to the given table. The button starts with the name of the
     * bound key and is wired to rebind the setting called name.
     */
    private fun addControlButton(table: Table, label: String, name: String, value: Int): TextButton {
        table.add(Label("$label:", assets.skin, "body"))
        val button = TextButton(assets.settings.getControlAsString(value), assets.skin, "body")
        button.addListener(ControlButtonListener(button, name))
        table.add(button)
        return button
    }

    /**
     * Listener that checks if we are currently changing a control and changes the text of a Textbutton.
     */
    private inner class ControlButtonListener(
            private val button: TextButton,
            private val controlName: String
    ) : ClickListener() {
        /**
         * If another rebind is pending, it is dropped and the labels are restored. Because both
         * state fields are always cleared together, the check below then passes, and this button
         * becomes the one waiting for a key. Clicking the same button twice restarts its rebind.
         */
        override fun clicked(e: InputEvent, x: Float, y: Float) {
            if (buttonUnderChange != null) {
                changingControls = false
                loadTextButtonText()
            }

            if (!changingControls) {
                buttonUnderChange = button
                changingControls = true
                controlUnderChange = controlName
                button.setText("...")
            }
        }
    }
}
