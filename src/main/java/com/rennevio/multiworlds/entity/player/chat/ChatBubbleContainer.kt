/*
 * Keeps a column of chat bubbles above a player. A wrapper table is shown through a GuiComp
 * anchored at the bottom. A render callback moves the transform's y each frame so the bubbles
 * follow the player model's vertical offset. addMessage stacks each new bubble as a row beneath
 * earlier ones. Each bubble removes itself once its fade ends.
 */
package com.rennevio.multiworlds.entity.player.chat

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events

class ChatBubbleContainer(private val assets: Assets, player: Player) : Entity() {
    private val wrapper = Table()
    private val guiComp = GuiComp(wrapper, Align.bottom, Vector2(0f, 14f))

    init {
        add(TransformComp(9f, 58f))
        add(guiComp)
        add(
                object : OnRenderComp {
                    override fun onRender(events: Events, entity: Entity) {
                        // Follow the player's vertical offset so the bubbles move with the model
                        entity.components.firstNotNullOf { it as? TransformComp }.apply {
                            y = 58f + player.view.model.deltaY
                        }
                    }
                }
        )
    }

    fun addMessage(message: String) {
        val newBubble = ChatBubble(assets, message)
        // Packed first so the bubble has its preferred size before it enters the wrapper.
        newBubble.pack()

        wrapper.row()
        wrapper.add(newBubble)

        // Called after the row is added, so packing sees the new bubble.
        guiComp.pack()
    }
}
