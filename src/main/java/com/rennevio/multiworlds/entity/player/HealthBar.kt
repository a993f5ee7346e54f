/*
 * Draws a player's health bar as a GUI table: a nine-patch border inside an outer wrapper, holding
 * a fill image whose cell width scales with health. On each render, the bar moves to 58 plus the
 * model's deltaY, hides itself while health equals max health, and resizes the fill from the
 * player's HealthComp.
 */
package com.rennevio.multiworlds.entity.player

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.manager.SpriteManager

class HealthBar(
    player: Player
) : Entity() {
    internal val healthBarWidth = 50
    
    init {
        add(TransformComp(9f, 58f))
        val borderNinePatch = NinePatch(SpriteManager.instance.getSprite("healthBarBorder"), 2, 2, 2, 2)
        val healthBarBorder = NinePatchDrawable(borderNinePatch)
        val healthNinePatch = NinePatch(SpriteManager.instance.getSprite("healthBar"), 1, 1, 1, 1)
        val health = NinePatchDrawable(healthNinePatch)
        val healthImage = Image(health)
        val wrapper = Table()
        val healthBarTable = Table().left().apply { background = healthBarBorder }
        val cell = healthBarTable.add(healthImage).width(healthBarWidth.toFloat())
        // The wrapper is 4 wider than the fill, matching the border nine-patch's 2-unit left and
        // right edges.
        wrapper.add(healthBarTable).width((healthBarWidth + 4).toFloat())
        add(GuiComp(wrapper, Align.bottom, Vector2(0f, 14f)))
        val guiComp = comp<GuiComp>()
        // Starts hidden, and each render then sets visibility from the current health.
        guiComp.setVisible(false)
        add(object : OnRenderComp {
            override fun onRender(events: Events, entity: Entity) {
                val transform = entity.comp<TransformComp>()
                transform.y = 58f + player.view.model.deltaY
                val healthComp = player.comp<HealthComp>()
                val currentHealth = healthComp.currentHealth
                val maxHealth = healthComp.maxHealth
                val healthRatio = currentHealth / maxHealth.toFloat()
                val wrapperGui = this@HealthBar.comp<GuiComp>()
                // Only shown while the player is not at full health
                wrapperGui.setVisible(currentHealth != maxHealth)
                // The width is truncated to a whole number: 30 of 40 health gives a ratio of 0.75,
                // so 50 times 0.75 is 37.5, which becomes 37.
                cell.width((healthBarWidth * healthRatio).toInt().toFloat())
                // Marks the layout stale so the table lays out again with the new cell width.
                healthImage.invalidateHierarchy()
            }
        })
    }
}
