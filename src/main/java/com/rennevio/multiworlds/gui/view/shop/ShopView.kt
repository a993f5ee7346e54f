/*
 * Builds a shop pop-up from a server message by reading an item count and then one entry per row.
 * Each entry holds an icon id, a name, a description that is skipped and a gem cost. Each row
 * shows the item, its name, a gem price and a Buy button. Rows read the message in order while the
 * constructor runs, so the fields must be read in exactly this sequence. Buy checks locally that
 * one item fits in the inventory and that gems can be removed, then sends a buy message with the
 * row's index.
 */
package com.rennevio.multiworlds.gui.view.shop

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.GemsChangeEvent
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.gui.view.item.ItemActor
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.item.inventory.ItemSlot
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

class ShopView(
    private val assets: Assets,
    private val events: Events,
    private val client: Client,
    message: Message
) : GuiPopUp() {
    init {
        val skin = assets.skin

        val table = Table().apply {
            row()
            add(Label("Shop", skin)).colspan(5)

            // The count is read first. Each repetition passes its zero-based index, which becomes
            // the id sent back on purchase, so the third row buys with id 2.
            repeat(message.readInt()) {
                addRow(message, it)
            }

            row()
            add(TextButton("Close", skin).apply {
                addListener(object : ClickListener() {
                    override fun clicked(event: InputEvent, x: Float, y: Float) {
                        closePopUp()
                    }
                })
            }).colspan(5).prefWidth(100f)

            pad(3f)
        }

        build(assets, table, true).prefWidth(300f)
    }

    private fun Table.addRow(message: Message, id: Int) {
        val skin = assets.skin

        val iconId = message.readShort()
        val name = message.readString()
        // The description is read only to move the message past it, so that the cost read next
        // stays aligned.
        message.readString() // desc
        val cost = message.readInt()

        val button = TextButton("Buy", skin).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val player = PlayerProvider.get()

                    if (player.inventory!!.canAddItem(Item(iconId), 1)) {
                        // firstNotNullOf throws if the player has no GemComp component.
                        val gems = player.components.firstNotNullOf { it as? GemComp }
                        // The gem event and the buy message are sent only when removeGems returns
                        // true, and the gems are removed before the message goes out.
                        if (gems.removeGems(cost)) {
                            events.send(GemsChangeEvent())
                            val m = Message(MessageID.MSG_SHOP_BUY)
                            m.writeShort(id)
                            client.send(m)
                        }
                    }
                }
            })
        }

        row().pad(2f)
        add(ItemActor(assets , ItemSlot(iconId)))
        add(Label(name, skin)).left().expandX()
        add(Image(assets.getSprite("blueGem"))).left()
        add(Label(cost.toString(), skin, "body"))
        add(button).prefWidth(40f)
    }
}
