/*
 * Shows a player's display name above them as a GUI table on a child entity, tinted by rank. While
 * the wrench is the selected hotbar item, a pulsing wrench button is added next to the name. The
 * child's render hook follows the player's vertical model offset, drains hotbar change events and
 * toggles the wrench. showWrench and hideWrench rebuild the table only when hasWrench changes.
 * Clicking the wrench sends an edit request naming this player.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.event.HotbarChangeEvent
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

class NameTag(private val assets: Assets, events: Events, private val player: Player) : Entity() {

    private val hotbarChangeEvents = events.listen<HotbarChangeEvent>()
    private var currentHotbarItem: Short = 0
    private val wrenchImage = assets.getSprite("wrenchSmall")
    // Starts true so that hideWrench() in init builds the initial label
    private var hasWrench = true

    private val table = Table()
    private var textColor = Color(1f, 1f, 1f, 1f)
    private var wrench: Image? = null

    init {
        // Ranks other than 1 and 2 stay white.
        if (player.rank == 1)
            textColor.set(0.6f, 1f, 0.6f, 1f)
        else if (player.rank == 2)
            textColor.set(1f, 0.6f, 1f, 1f)

        hideWrench()
        Entity().apply {
            add(TransformComp(9f, 58f))
            add(GuiComp(table, Align.bottom))
            add(object : OnRenderComp {
                override fun onRender(events: Events, entity: Entity) {
                    val transform = entity.comp<TransformComp>()
                    // This is recomputed from the base 58 every frame, so the offset never
                    // accumulates.
                    transform.y = 58f + player.view.model.deltaY

                    // Only the last event of the frame counts. Events are not filtered by their
                    // player, so the tag follows the most recent selection sent on this Events.
                    for (event in hotbarChangeEvents) {
                        currentHotbarItem = event.itemId
                    }

                    if (currentHotbarItem == ItemData.getID("wrench"))
                        showWrench()
                    else
                        hideWrench()
                }
            })
        }.also { addChild(it) }
        // At creation, the selection is read directly from the provided player's HotbarComp,
        // without waiting for an event.
        PlayerProvider.get()?.let { player ->
            player.get<HotbarComp>()?.let { hotbar ->
                if (hotbar.selectedItemId == ItemData.getID("wrench"))
                    showWrench()
            }
        }
    }

    fun showWrench() {
        if (!hasWrench) {
            val image = Image(wrenchImage)
            image.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    val message = Message(MessageID.MSG_EDIT_PLAYER)
                    message.writeInt(player.id)
                    // Nothing is sent when the tag has no world or the world has no Client.
                    world?.resource<Client>()?.send(message)
                }
            })
            // The image fades to 0.86 alpha and then to 0.5, one second each, repeating forever.
            image.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.86f, 1f), Actions.alpha(0.5f, 1f))))
            wrench = image

            table.clearChildren()
            table.add(Label(player.displayName, assets.skin, "body").also { it.color = textColor }).padLeft(20f)
            // Both layouts add 40 to the label's width: 20 + 4 + 16 here, and 20 + 20 in
            // hideWrench.
            table.add(wrench).width(16f).height(16f).padLeft(4f)
            hasWrench = true
        }
    }

    fun hideWrench() {
        if (hasWrench) {
            table.clearChildren()
            table.add(Label(player.displayName, assets.skin, "body").also { it.color = textColor }).padLeft(20f).padRight(20f)
            hasWrench = false
        }
    }

}
