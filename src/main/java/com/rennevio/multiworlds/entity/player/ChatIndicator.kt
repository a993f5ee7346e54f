/*
 * Shows a small icon above a player. On each render, a child GUI entity reads the player's view
 * model and shows the chat icon, or else the busy icon, or else nothing, so chat wins when both
 * flags are set. The child's y is reset every frame to 48 plus the model's deltaY. The show and
 * hide methods rebuild the table only when the state changes, so calling them every frame does not
 * clear and re-add the image each time.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events

class ChatIndicator(
    assets: Assets,
    private val player: Player
) : Entity() {
    /**
     * Both icons are tinted to 70% alpha, so they draw semi-transparent.
     */
    private var chatIndicator = Image(assets.getSprite("chatIndicator")).also {
        it.color = Color(1f, 1f, 1f, 0.7f)
    }
    private var busyIndicator = Image(assets.getSprite("busyIndicator")).also {
        it.color = Color(1f, 1f, 1f, 0.7f)
    }
    private val table = Table()
    private var state = 0     // 0: none, 1: chat indicator, 2: busy

    init {
        addChild(Entity().also {
            it.add(TransformComp(17f, 36f + 12))
            it.add(GuiComp(table, Align.bottomLeft))
            it.add(object : OnRenderComp {
                override fun onRender(events: Events, entity: Entity) {
                    val transform = entity.comp<TransformComp>()
                    
                    // Adds the model's deltaY so the icon rises and falls with the player's
                    // vertical offset.
                    transform.y = 36f + 12 + player.view.model.deltaY
                    
                    if (player.view.model.chatIndicator) {
                        showChatIndicator()
                    } else if (player.view.model.busyIndicator) {
                        showBusyIndicator()
                    } else {
                        hideChatIndicator()
                    }
                }
            })
        })
    }
    
    fun hideChatIndicator() {
        if (state != 0) {
            table.clearChildren()
            state = 0
        }
    }
    
    fun showChatIndicator() {
        if (state != 1) {
            table.clearChildren()
            // The two icons have their own cell sizes: chat is 14 by 12 and busy is 16 by 15.
            table.add(chatIndicator).width(14f).height(12f)
            state = 1
        }
    }
    
    fun showBusyIndicator() {
        if (state != 2) {
            table.clearChildren()
            table.add(busyIndicator).width(16f).height(15f)
            state = 2
        }
    }
}
