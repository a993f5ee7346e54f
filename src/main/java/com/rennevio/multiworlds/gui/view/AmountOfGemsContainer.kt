/*
 * Shows the player's gem count at the right edge of its parent, followed by a blue gem icon that
 * sends an MSG_SHOP_ITEMS message through the Client when clicked. The count comes from the
 * player's GemComp component. It seeds an AnimatedNumber in init. After that, act copies the
 * current amount into that number's target every frame, before super.act lets the number step
 * toward it.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message

class AmountOfGemsContainer(assets: Assets, client: Client, private val player: Player) : Container<Table>() {

    private val amountOfGems: AnimatedNumber

    init {
        // firstNotNullOf throws NoSuchElementException if the player has no GemComp, so one must
        // exist at construction and on every later frame.
        amountOfGems = AnimatedNumber(player.components.firstNotNullOf { it as? GemComp }.amount, assets)

        val table = Table()
        table.defaults()
        table.align(Align.right)
        amountOfGems.apply {
            table.add(this)
        }

        val gem = assets.getSprite("blueGem")

        // clicking the gem icon requests the shop items
        Image(gem).apply {
            addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val message = Message(MessageID.MSG_SHOP_ITEMS)
                    client.send(message)
                }
            })
            table.add(this).pad(10f)
        }

        actor = table
        setFillParent(true)
        align(Align.right)
    }

    override fun act(delta: Float) {

        // Set before super.act, so the AnimatedNumber child, which is acted in the same pass,
        // already moves toward the new amount.
        amountOfGems.currentNumber = player.components.firstNotNullOf { it as? GemComp }.amount


        super.act(delta)
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
    }
}
