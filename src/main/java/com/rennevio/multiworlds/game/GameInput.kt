/*
 * Turns libGDX keyboard, mouse and scroll events into held flags that each fixed tick forwards to
 * the current GameInputState. The event callbacks only set or clear private flags and record the
 * last pointer position. onTick, called from the screen's tick loop, clears movement flags for
 * keys no longer held, then passes everything to inputState.onTick, sending no movement or actions
 * while a popup is open. Escape, inventory and recipe keys toggle the screen's currentGui, number
 * keys and the wheel change the hotbar selection, and Enter or Return reaches the chat view.
 */
package com.rennevio.multiworlds.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.InputAdapter
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Stage
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.game.input.DefaultInputState
import com.rennevio.multiworlds.game.input.GameInputState
import com.rennevio.multiworlds.game.input.InventoryOpener
import com.rennevio.multiworlds.gui.screens.OptionsScreen
import com.rennevio.multiworlds.gui.view.chat.ChatView
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider

class GameInput(
    private val world: World,
    private val stage: Stage
) : InputAdapter() {
    /**
     * There is no keyUp override, so these movement flags are set in keyDown and cleared only when
     * onTick polls the bound key as released.
     */
    private var leftPressed = false
    private var rightPressed = false
    private var upPressed = false
    private var spacePressed = false
    private var downPressed = false
    /**
     * Set and cleared by touchDown and touchUp; onTick also clears all three while a popup is
     * open.
     */
    private var placing = false
    private var breaking = false
    private var interacting = false
    /**
     * Flipped by the switchSmartCursor key and never reset, so it persists across popups.
     */
    private var smartMouse = false
    /**
     * Raw screen coordinates from the last pointer event, replaced by a new vector each time and
     * never unprojected here.
     */
    private var mousePos = Vector2()
    private val assets = world.resources[Assets::class.java] as Assets

    /**
     * The outgoing state is hidden before the swap, and inventoryOpener is rebuilt only for a
     * DefaultInputState, so other states keep the previous opener.
     */
    var inputState: GameInputState = DefaultInputState(world)
        set(value) {
            field.hide()
            if (value is DefaultInputState) inventoryOpener = InventoryOpener(value.hotbarController)
            field = value
            value.stage = stage
            value.show()
        }
    private var inventoryOpener: InventoryOpener? = null

    init {
        // Going through the setter is what creates inventoryOpener: the property initializer above
        // bypasses the setter, and inventoryOpener's own initializer runs before this block, so an
        // earlier opener would be reset to null.
        inputState = DefaultInputState(world)
        inputState.stage = stage
        inputState.show()
    }

    fun onTick() {
        // Polling per tick stands in for keyUp: a flag set in keyDown stays true until a tick
        // finds the key released.
        if (!Gdx.input.isKeyPressed(assets.settings.moveLeft)) leftPressed = false
        if (!Gdx.input.isKeyPressed(assets.settings.moveRight)) rightPressed = false
        if (!Gdx.input.isKeyPressed(assets.settings.moveUp)) upPressed = false
        if (!Gdx.input.isKeyPressed(Keys.SPACE)) spacePressed = false
        if (!Gdx.input.isKeyPressed(assets.settings.moveDown)) downPressed = false

        val gameScreen = GameProvider.get().screen as GameScreen
        if (!gameScreen.hasPopUpOpen()) {
            // Up and Space are merged into one argument, so either key drives that action.
            inputState.onTick(
                world,
                leftPressed,
                rightPressed,
                upPressed || spacePressed,
                downPressed,
                smartMouse,
                mousePos,
                breaking,
                placing,
                interacting
            )
            inventoryOpener?.onRender()
        } else {
            // Action flags are cleared, not just passed as false, so a button held when a popup
            // opens must be pressed again afterwards.
            breaking = false
            placing = false
            interacting = false
            inputState.onTick(
                world,
                false,
                false,
                false,
                false,
                smartMouse,
                mousePos,
                breaking,
                placing,
                interacting
            )
        }
    }

    /**
     * Bindings are tested in a fixed order and the first match wins, so if two settings share a
     * key code, the earlier branch handles it.
     */
    override fun keyDown(keyCode: Int): Boolean {
        if (keyCode == assets.settings.moveLeft) {
            leftPressed = true
            return true
        }
        if (keyCode == assets.settings.moveRight) {
            rightPressed = true
            return true
        }
        if (keyCode == assets.settings.moveUp) {
            upPressed = true
            return true
        }
        if (keyCode == assets.settings.moveDown) {
            downPressed = true
            return true
        }
        if (keyCode == assets.settings.switchSmartCursor) {
            smartMouse = !smartMouse
            return true
        }
        if (keyCode == Keys.ESCAPE) {
            val client = world.resources[Client::class.java] as Client
            // Returning false while disconnected lets later processors in the multiplexer receive
            // Escape.
            if (!client.isConnected) return false
            val gameScreen = GameProvider.get().screen as GameScreen
            if (gameScreen.currentGui == null) {
                val events = world.events
                gameScreen.currentGui = OptionsScreen(assets, events, client)
            } else {
                gameScreen.currentGui = null
            }
            return true
        }
        // The inventory and recipe branches do not return, so the key still falls through to the
        // Space and number-key checks and yields false unless one of those matches.
        if (keyCode == assets.settings.openInventory) {
            val gameScreen = GameProvider.get().screen as GameScreen
            if (gameScreen.currentGui == null) {
                inventoryOpener?.switchInventory(0)
            } else {
                gameScreen.currentGui = null
            }
        }
        if (keyCode == assets.settings.openRecipes) {
            val gameScreen = GameProvider.get().screen as GameScreen
            if (gameScreen.currentGui == null) {
                inventoryOpener?.switchInventory(1)
            } else {
                gameScreen.currentGui = null
            }
        }
        if (keyCode == Keys.SPACE) {
            spacePressed = true
            return true
        }

        // Number keys select the matching hotbar slot
        val hotbar = PlayerProvider.get().components.firstNotNullOf { it as? HotbarComp }
        for (i in hotbar.slots.indices) {
            // Slot i answers to Keys.NUM_1 + i, so slot 0 is key 1 and slot 8 is key 9; this
            // selects by item id, while scrolling sets slotNumber.
            if (keyCode == Keys.NUM_1 + i) {
                hotbar.selectedItemId = hotbar.slots[i].id
                return true
            }
        }

        return false
    }

    /**
     * Returns true for every typed character, so processors after this one never receive keyTyped.
     */
    override fun keyTyped(character: Char): Boolean {
        if (character == '\n' || character == '\r') {
            val chat = (stage.root.findActor("chat") as ChatView)
            chat.chatButtonClicked()
        }
        return true
    }

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        mousePos = Vector2(screenX.toFloat(), screenY.toFloat())
        when (button) {
            // The left button places and the right button breaks; other buttons return false and
            // are left to later processors.
            Buttons.LEFT -> placing = true
            Buttons.RIGHT -> breaking = true
            Buttons.MIDDLE -> interacting = true
            else -> return false
        }
        return true
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        mousePos = Vector2(screenX.toFloat(), screenY.toFloat())
        return true
    }

    override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
        mousePos = Vector2(screenX.toFloat(), screenY.toFloat())
        return true
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        mousePos = Vector2(screenX.toFloat(), screenY.toFloat())

        when (button) {
            Buttons.LEFT -> placing = false
            Buttons.RIGHT -> breaking = false
            Buttons.MIDDLE -> interacting = false
            else -> return false
        }
        return true
    }

    override fun scrolled(deltaX: Float, deltaY: Float): Boolean {
        if (!assets.settings.scroll) return false
        val hotbar = PlayerProvider.get().components.firstNotNullOf { it as? HotbarComp }
        // Negative deltaY steps to the next slot; positive or zero steps to the previous one.
        val step = if (deltaY < 0f) 1 else -1

        // With nothing selected the wheel does nothing and the event is not consumed.
        if (hotbar.selectedItemId == 0.toShort()) return false
        var newInventoryIndex = hotbar.slotNumber
        do {
            // Adding size keeps the index non-negative before the modulo. With 9 slots, index 0
            // and step -1 give (0 + 9 - 1) % 9 = 8. Slots with id 0 are skipped, and at least one
            // slot must have a non-zero id or this loop never ends.
            newInventoryIndex = (newInventoryIndex + hotbar.slots.size + step) % hotbar.slots.size
        } while (hotbar.slots[newInventoryIndex].id == 0.toShort())

        hotbar.slotNumber = newInventoryIndex
        return true
    }

}
