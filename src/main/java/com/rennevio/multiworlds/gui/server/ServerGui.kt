/*
 * Turns a server message into a tree of scene2d widgets and sends the player's input on those
 * widgets back to the server. readGui reads one element at a time: a shared layout header, then a
 * type id, then fields for that type, and it calls itself for child elements. createServerPopUp
 * makes a fresh Context and a root table, parses the whole message, then builds the popup around
 * it. The Context is shared by the whole tree: it numbers buttons and inventories in read order
 * and collects form fields, which writeForm serializes whenever a button is clicked.
 */
package com.rennevio.multiworlds.gui.server

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.entity.player.UnlockedRecipesComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.gui.view.crafting.CraftingView
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.gui.view.item.ItemSlotActor
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Writes each form value in the order the fields were read: a TextField as its text, and a
 * CheckBox as byte 1 or 0. Any other element writes nothing, so the server must decode values in
 * that same order.
 */
fun writeForm(context: Context, message: Message) {
    for (e in context.formElements) {
        if (e is TextField) {
            message.writeString(e.text)
        }
        if (e is CheckBox) {
            message.writeByte(if (e.isChecked) 1 else 0)
        }
    }
}

fun readGui(
    parent: Table,
    assets: Assets,
    events: Events,
    client: Client,
    context: Context,
    message: Message
) {
    // Every element starts with this header, even type 3, which places no cell of its own. The
    // reads must match the server's write order exactly, or every later field is read from the
    // wrong place.
    val style = message.readString()
    val padLeft = message.readFloat()
    val padRight = message.readFloat()
    val padUp = message.readFloat()
    val padDown = message.readFloat()
    val minWidth = message.readFloat()
    val maxWidth = message.readFloat()
    val prefWidth = message.readFloat()
    val minHeight = message.readFloat()
    val maxHeight = message.readFloat()
    val prefHeight = message.readFloat()
    val colspan = message.readByte().toInt()
    val growBm = message.readByte().toInt()
    val alignBm = message.readByte().toInt()

    // Stays null for type 3 and for any id not listed below, so the layout step at the end is
    // skipped for them.
    var cell: Cell<*>? = null

    // Element type ids sent by the server
    when (message.readShort().toInt()) {
        0 -> {
            val table = Table(assets.skin)
            // The "group" style draws the listItemBox sprite as a nine-patch with 6-pixel borders
            // on each side.
            if (style == "group") {
                val ninePatch =
                    NinePatch(SpriteManager.instance.getSprite("listItemBox"),
                        6, 6, 6, 6)
                table.background = NinePatchDrawable(ninePatch)
            }
            val numberOfChildren = message.readShort().toInt()
            // With zero children the range 1..0 is empty and the table stays empty. Calling row()
            // first puts each child on its own row.
            for (i in 1..numberOfChildren) {
                table.row()
                readGui(table, assets, events, client, context, message)
            }
            cell = parent.add(table)
        }

        1 -> {
            val label = if (style == "") {
                Label(message.readColoredString(), assets.skin)
            } else {
                Label(message.readColoredString(), assets.skin, style)
            }
            // markupEnabled is set on the font's shared data, so colour markup is parsed for every
            // widget that uses this font.
            label.style.font.data.markupEnabled = true
            // A wrap flag follows the text. Only 1 turns wrapping on.
            if (message.readByte().toInt() == 1) {
                label.setWrap(true)
            }
            cell = parent.add(label)
        }

        2 -> {
            // Takes the current value, then increments it, so buttons are numbered 0, 1, 2 in read
            // order. Group buttons (type 8) share this counter: a button, then a group button,
            // then a button get 0, 1 and 2.
            val n = context.buttonNumber++
            val button = if (style == "") {
                TextButton(message.readColoredString(), assets.skin)
            } else {
                TextButton(message.readColoredString(), assets.skin, style)
            }
            if (style == "body") {
                // The "body" style pulls the button's label cell up by 3 pixels.
                button.cells[0].padTop(-3.0f)
            }
            button.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val m = Message(MessageID.MSG_CLICK_UI_BUTTON)
                    m.writeShort(n)
                    writeForm(context, m)
                    client.send(m)
                    // The popup is closed and the form list cleared only while the game screen is
                    // showing. On any other screen the popup stays open.
                    if (GameProvider.get().screen is GameScreen) {
                        context.popup?.remove()
                        context.popup = null
                        context.formElements.clear()
                    }
                }
            })
            cell = parent.add(button)
        }

        // Children are added straight to the parent, so this header's padding, size and alignment
        // are not applied to anything.
        3 -> {
            val numberOfChildren = message.readShort().toInt()
            for (i in 1..numberOfChildren) {
                readGui(parent, assets, events, client, context, message)
            }
        }

        4 -> {
            val item = message.readShort()
            val slot = ItemSlot(item)
            cell = parent.add(ItemSlotActor(assets, slot, style))
            if (style == "") {
                // An unstyled slot is 32 by 40. Any named style makes it 46 by 46.
                cell.size(32.0f, 40.0f)
            } else {
                cell.size(46.0f, 46.0f)
            }
        }

        5 -> {
            val text = message.readString()
            val textField = if (style == "") {
                TextField(text, assets.skin)
            } else {
                TextField(text, assets.skin, style)
            }
            // Form fields are stored in read order, which is the order writeForm later sends them
            // in.
            context.formElements.add(textField)
            cell = parent.add(textField)
        }

        6 -> {
            val text = message.readColoredString()
            val checked = message.readByte().toInt() == 1
            val checkbox = if (style == "") {
                CheckBox(text, assets.skin)
            } else {
                CheckBox(text, assets.skin, style)
            }
            checkbox.isChecked = checked
            checkbox.style.font.data.markupEnabled = true
            context.formElements.add(checkbox)
            cell = parent.add(checkbox)
        }

        7 -> {
            // Inventories have their own counter, kept apart from the buttons. A click sends the
            // inventory index, the item id and the amount.
            val n = context.inventoryNumber++
            val inventory = Inventory(events)
            inventory.read(message)
            val inventoryView = InventoryView(assets, events, inventory)
            // Inventories are named inventory0, inventory1 and so on, in read order.
            inventoryView.name = "inventory$n"
            inventoryView.onItemClick = { slot: Short, amount: Int ->
                val m = Message(MessageID.MSG_UI_INVENTORY)
                m.writeShort(n)
                m.writeShort(slot)
                m.writeByte(amount)
                client.send(m)
            }
            cell = parent.add(inventoryView)
        }

        8 -> {
            val n = context.buttonNumber++
            val groupButton = Button(assets.skin, "group")
            val numberOfChildren = message.readShort().toInt()
            for (i in 1..numberOfChildren) {
                // Each child goes on its own row inside the button, so the whole group is one
                // clickable area.
                groupButton.row()
                readGui(groupButton, assets, events, client, context, message)
            }
            groupButton.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val m = Message(MessageID.MSG_CLICK_UI_BUTTON)
                    m.writeShort(n)
                    writeForm(context, m)
                    client.send(m)
                    // Unlike type 2, a group button closes the popup whatever screen is showing.
                    context.popup?.remove()
                    context.popup = null
                    context.formElements.clear()
                }
            })
            cell = parent.add(groupButton)
        }

        9 -> {
            val name: String = message.readString()
            val x: Int = message.readShort().toInt()
            val y: Int = message.readShort().toInt()
            val width: Int = message.readShort().toInt()
            val height: Int = message.readShort().toInt()
            var texture: TextureRegion = assets.getSprite(name)
            // A zero width or height means the whole sprite. Otherwise a sub-region is cut out,
            // for example x 16, y 0, width 16, height 16 takes the second 16-pixel tile of the
            // first row.
            if (width != 0 && height != 0) {
                texture = TextureRegion(texture, x, y, width, height)
            }
            cell = parent.add(Image(texture))
        }

        10 -> {
            val recipes = UnlockedRecipesComp()
            recipes.read(message)
            val world = WorldProvider.get()
            // The recipes come from the message, but the world comes from the provider at build
            // time.
            cell = parent.add(CraftingView(world, recipes))
        }

        11 -> {
            // The children are built into this inner table before the scroll pane wraps it.
            val scroll = Table()
            val numberOfChildren = message.readShort().toInt()
            for (i in 1..numberOfChildren) {
                scroll.row()
                readGui(scroll, assets, events, client, context, message)
            }

            val div = Table()
            val scrollPane = if (style == "") {
                ScrollPane(scroll, assets.skin)
            } else {
                ScrollPane(scroll, assets.skin, style)
            }
            scrollPane.originX = 2.0f
            // Horizontal scrolling is off, and the vertical scrollbar is always shown and never
            // fades.
            scrollPane.setScrollingDisabled(true, false)
            scrollPane.setFadeScrollBars(false)
            scrollPane.setForceScroll(false, true)
            scrollPane.addListener(object : InputListener() {
                override fun enter(event: InputEvent?, x: Float, y: Float, pointer: Int, fromActor: Actor?) {
                    // The pane takes scroll focus only when its content is taller than its visible
                    // height. Leaving the pane gives the focus up again.
                    if (scrollPane.prefHeight > scrollPane.height) {
                        scrollPane.stage?.scrollFocus = scrollPane
                    }
                }

                override fun exit(event: InputEvent?, x: Float, y: Float, pointer: Int, toActor: Actor?) {
                    scrollPane.stage?.scrollFocus = null
                }
            })

            // A size of 0 plus grow makes the pane fill the div's space instead of sizing to its
            // content. There is a 1-pixel inset on every side except the right.
            div.add(scrollPane).size(0.0f, 0.0f).grow().pad(1.0f).padRight(0.0f)
            // Move the pane's background to the wrapping table
            div.background = scrollPane.style.background
            // The style is copied before its background is cleared, so the skin's shared style,
            // which other panes may use, is left unchanged.
            scrollPane.style = ScrollPane.ScrollPaneStyle(scrollPane.style)
            scrollPane.style.background = null

            cell = parent.add(div)
        }

        12 -> {
            // Integers from the server become floats. The step is fixed at 1 and the bar is
            // horizontal.
            val min = message.readInt().toFloat()
            val max = message.readInt().toFloat()
            val value = message.readInt().toFloat()
            val progressBar = if (style == "") {
                ProgressBar(min, max, 1.0f, false, assets.skin)
            } else {
                ProgressBar(min, max, 1.0f, false, assets.skin, style)
            }
            progressBar.value = value
            cell = parent.add(progressBar)
        }
    }

    if (cell != null) {
        cell.padLeft(padLeft)
        cell.padRight(padRight)
        cell.padTop(padUp)
        cell.padBottom(padDown)
        cell.minWidth(minWidth)
        // Minimum sizes are always applied. A maximum or preferred size of 0 means it was not sent
        // and is left unset.
        if (maxWidth != 0.0f) cell.maxWidth(maxWidth)
        if (prefWidth != 0.0f) cell.prefWidth(prefWidth)
        cell.minHeight(minHeight)
        if (maxHeight != 0.0f) cell.maxHeight(maxHeight)
        if (prefHeight != 0.0f) cell.prefHeight(prefHeight)
        cell.colspan(colspan)
        // Bit 1 sets expandX, 2 expandY, 4 fillX and 8 fillY. For example, 5 sets expandX and
        // fillX.
        if (growBm and 1 == 1) {
            cell.expandX()
        }
        if (growBm and 2 == 2) {
            cell.expandY()
        }
        if (growBm and 4 == 4) {
            cell.fillX()
        }
        if (growBm and 8 == 8) {
            cell.fillY()
        }
        // The low part (alignBm % 4) picks left for 0 and right for 2. The high part (alignBm / 4)
        // picks top for 0 and bottom for 2. Other values leave that axis unchanged. For example, 6
        // gives right with no vertical call, and 0 gives top-left.
        if (alignBm % 4 == 0) {
            cell.left()
        }
        if (alignBm % 4 == 2) {
            cell.right()
        }
        if (alignBm / 4 == 0) {
            cell.top()
        }
        if (alignBm / 4 == 2) {
            cell.bottom()
        }
    }
}

fun createServerPopUp(
    assets: Assets,
    events: Events,
    client: Client,
    message: Message,
    closeable: Boolean
): GuiPopUp {
    val popup = GuiPopUp()
    // The button and inventory counters start at 0 for each popup, so ids sent back only make
    // sense within the popup that produced them.
    val context = Context(popup, 0, 0, ArrayList())
    val root = Table()
    // The whole message is parsed into the root table before the popup is built around it.
    readGui(root, assets, events, client, context, message)
    popup.build(assets, root, closeable)
    return popup
}
