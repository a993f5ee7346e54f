/*
 * Builds a pop-up context menu for an item, made of a name label and Info, Drop and Destroy
 * buttons. Each button replaces the GameScreen's current GUI with a LoadingScreen and sends a
 * message with the item id; Drop and Destroy also send the amount. show adds the menu to a stage
 * and installs a capture listener that hides it when a touch lands outside it, and hide removes
 * both. draw recomputes the position every frame from the parent, so the menu follows the parent
 * if it moves.
 */
package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.block.LoadingScreen
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider

class ItemMenu(
    assets: Assets,
    client: Client,
    private val parent: Actor,
    itemId: Short,
    amount: Int
): Table() {

    /**
     * Scratch vector reused for the parent's stage coordinates.
     */
    private val pos = Vector2()
    private val hideListener = object : InputListener() {
        override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {
            // Capture listeners see every touchDown before its target. Returning false lets the
            // touch still reach whatever was clicked, even after the menu hides.
            if (isAscendantOf(event.target)) return false
            else hide()                                                                          // Clicked outside the menu.
            return false
        }
    }

    init {
        background = NinePatchDrawable(NinePatch(assets.getSprite("smallGuiBox"), 6, 5, 6, 5))
        // These defaults pad and centre the name label; the minWidth of 70 set next applies only
        // to cells added afterwards, which are the buttons.
        defaults().pad(1f).center()
        add(Label(ItemData[itemId].name, assets.skin))
        defaults().minWidth(70f)
        row()
        val infoButton = TextButton("Info", assets.skin, "body")
        // cells[0] holds the button's label, and the negative top padding moves its text up.
        infoButton.cells[0].padTop(-3f)
        infoButton.addListener(object : ClickListener() {
            // The menu does not call hide itself here; the same pattern repeats in the Drop and
            // Destroy handlers.
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                (GameProvider.get().screen as GameScreen).currentGui = LoadingScreen(assets)
                val msg = Message(MessageID.MSG_ITEM_INFO)
                msg.writeShort(itemId)
                client.send(msg)
            }
        })
        add(infoButton)
        row()
        val dropButton = TextButton("Drop", assets.skin, "body")
        dropButton.cells[0].padTop(-3f)
        dropButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                (GameProvider.get().screen as GameScreen).currentGui = LoadingScreen(assets)
                val msg = Message(MessageID.MSG_DROP_ITEM)
                msg.writeShort(itemId)
                // The amount is the value passed at construction and is shared by Drop and
                // Destroy.
                msg.writeByte(amount)
                client.send(msg)
            }
        })
        add(dropButton)
        row()
        val destroyButton = TextButton("Destroy", assets.skin, "body")
        destroyButton.cells[0].padTop(-3f)
        destroyButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                (GameProvider.get().screen as GameScreen).currentGui = LoadingScreen(assets)
                val msg = Message(MessageID.MSG_DESTROY_ITEM)
                msg.writeShort(itemId)
                msg.writeByte(amount)
                client.send(msg)
            }
        })
        add(destroyButton)
    }

    /** Adds and positions the menu when viewing. */
    fun show(stage: Stage) {
        stage.addActor(this)
        stage.addCaptureListener(hideListener)
        // A new vector starts at the origin, so this gives the parent's bottom-left corner in
        // stage coordinates.
        parent.localToStageCoordinates(pos)
        // Example: parent width 46 and prefWidth 70 give x = pos.x + 23 − 35 = pos.x − 12.
        x = pos.x + parent.width / 2 - prefWidth / 2                                                  // Center horizontal.
        // The menu's top edge sits a third of the way up the parent. Example: parent height 45 and
        // prefHeight 60 give y = pos.y − 45.
        y = pos.y - prefHeight + parent.height / 3                                               // Place below the parent.
        // Sizes the menu to its preferred values and lays out the children at once, so the first
        // frame draws at the final size.
        height = prefHeight
        validate()
        width = prefWidth
        validate()
    }

    /** Hides the menu. */
    fun hide() {
        // This must run before remove(), because the stage reference is cleared once the actor
        // leaves the stage.
        stage.removeCaptureListener(hideListener)
        clearActions()
        remove()
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        // pos is reset first; otherwise the last result would be converted again.
        parent.localToStageCoordinates(pos.set(0f, 0f))
        x = pos.x + parent.width / 2 - prefWidth / 2
        y = pos.y - prefHeight + parent.height / 3
        super.draw(batch, parentAlpha)
    }
}
