/*
 * Reacts to a damage message by making the entity with the given id flash with a damage shader.
 * The shader program is compiled from the two damage shader files on first use and then reused for
 * later messages. A local render component switches the ShaderComp on and off as it counts
 * rendered frames, then removes the shader component and itself. A hit that arrives while a flash
 * is still running is ignored, so flashes never stack.
 */
package com.rennevio.multiworlds.message.entity

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.component.OnRenderComp
import com.rennevio.multiworlds.ecs.component.rendering.ShaderComp
import com.rennevio.multiworlds.ecs.entity.Entity
import com.rennevio.multiworlds.entity.EntityIdRes
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.provider.WorldProvider

/**
 * Entity damage message
 */
class EntityDamageMessage : MessageHandler(MessageID.MSG_ENTITY_DAMAGE) {

    /**
     * Null until the first damage message; the same program is then shared by every flashing
     * entity.
     */
    private var shaderProgram: ShaderProgram? = null

    private fun getShader(): ShaderProgram {
        if (shaderProgram != null) return shaderProgram!!
        val vertexShader =
            Gdx.files.internal("defaultPack/shaders/damage.vert").readString()
        val fragmentShader =
            Gdx.files.internal("defaultPack/shaders/damage.frag").readString()
        shaderProgram = ShaderProgram(vertexShader, fragmentShader)
        return shaderProgram!!
    }

    override fun execute(message: Message) {
        val id = message.readInt()
        val world = WorldProvider.get()
        val entity = (world.resources[EntityIdRes::class.java] as EntityIdRes).getEntity(id)
        if (entity != null) {
            // Blinks the damage shader every 4 frames, then removes it and itself after 12 frames
            class DamageFlashAnimation : OnRenderComp {
                var timer = 0

                override fun onRender(events: Events, entity: Entity) {
                    if (entity.components.any { it is ShaderComp }) {
                        val comp = entity.components.filterIsInstance<ShaderComp>().first()
                        // Timer values 0–3 give 0 (even), so the shader is on; 4–7 give 1, so it
                        // is off; 8–11 give 2, so it is on again.
                        comp.enabled = timer / 4 % 2 == 0
                    }
                    // The pre-increment ends the flash on the twelfth render call, when the timer
                    // goes from 11 to 12.
                    if (++timer >= 12) {
                        // This removes every ShaderComp on the entity, not just the one added for
                        // the flash.
                        entity.components.removeIf { it is ShaderComp }
                        entity.components.removeIf { it is DamageFlashAnimation }
                    }
                }
            }
            // The flash component doubles as the "already flashing" marker, so the shader and
            // animation are added only once per flash.
            if (!entity.components.any { it is DamageFlashAnimation }) {
                entity.add(ShaderComp(getShader()))
                entity.add(DamageFlashAnimation())
            }
        }
    }
}
