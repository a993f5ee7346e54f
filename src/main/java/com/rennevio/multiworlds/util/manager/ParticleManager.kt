/*
 * Keeps two kinds of short-lived visuals: pooled libGDX particle effects, and sprite-animated
 * Particle objects built on each call. load fills the list of effect pools from a YAML map, and
 * createParticle picks a pool by its index in that list, so load must run first; the dust pool is
 * built once on construction. Every create method only appends to a list, and render draws both
 * lists each frame, returning finished effects to their pools and dropping finished particles.
 */
package com.rennevio.multiworlds.util.manager

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.g2d.ParticleEffect
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.utils.JsonReader
import com.rennevio.multiworlds.data.animation.SpriteAnimation
import com.rennevio.multiworlds.particle.Particle
import com.rennevio.multiworlds.util.MySpriteBatch
import org.yaml.snakeyaml.Yaml

/**
 * Manages the loading and viewing of [ParticleEffect]s.
 */
class ParticleManager(private val spriteManager: SpriteManager) {

    private val effects = ArrayList<PooledEffect>()
    private val dustPool: ParticleEffectPool
    private val particles = ArrayList<Particle>()
    /**
     * Effect pools in the order load added them; a particle id is an index into this list.
     */
    private val pools = ArrayList<ParticleEffectPool>()

    init {
        val dustEffect = ParticleEffect()
        dustEffect.load(Gdx.files.internal("defaultPack/sprites/dust/dustparticle"),
            Gdx.files.internal("defaultPack/sprites/dust"))
        // The pool starts sized for 10 effects and keeps at most 2000 freed ones for reuse.
        dustPool = ParticleEffectPool(dustEffect, 10, 2000)
    }

    /**
     * Loads a list of particles into this manager.
     */
    fun load(fileName: String) {
        val fileContent: String = Gdx.files.internal(fileName).readString()
        val yaml = Yaml()
        val particleList: Map<String, String> = yaml.load(fileContent)
        // Reloading replaces all pools, so ids from an earlier load now refer to entries in the
        // new list.
        pools.clear()
        for ((particle, filePath) in particleList) {
            val file = Gdx.files.internal("defaultPack/particles/$filePath")
            val particleEffect = ParticleEffect()
            particleEffect.load(file, spriteManager.atlas!!)
            val pool = ParticleEffectPool(particleEffect, 10, 100)
            pools.add(pool)
        }
    }

    /**
     * Creates a particle effect from the pool [id] at a position.
     */
    fun createParticle(id: Short, x: Float, y: Float) {
        // An id outside 0 until pools.size throws IndexOutOfBoundsException.
        val particle: PooledEffect = pools[id.toInt()].obtain()
        // Restarts a reused effect from its beginning before placing it.
        particle.reset()
        particle.setPosition(x, y)
        effects.add(particle)
    }

    /**
     * Creates a dust particle for movement.
     */
    fun createDust(position: Vector2) {
        val dust = dustPool.obtain()
        dust.reset()
        dust.setPosition(position.x, position.y)
        effects.add(dust)
    }

    /**
     * Creates an animated slash at a given position with a flip.
     */
    fun createSlash(position: Vector2, flipX: Boolean) {
        val slash = Particle().also {
            it.pos = position
            it.duration = 0.1f
            val value = JsonReader().parse(Gdx.files.internal("defaultPack/sprites/slash.json"))
            it.animation = SpriteAnimation(spriteManager, value).animation
            if (flipX) it.scale = Vector2(-1f, 1f)
            particles.add(it)
        }

    }

    fun createNote(position: Vector2) {
        val note = Particle().also {
            // direction lies in [-1, 1) and sets both sideways drift and spin; for 0.5, velocity
            // is (12, 64) and rotationSpeed is -16.
            val direction = (Math.random()*2 - 1).toFloat()
            it.pos = position
            it.duration = 0.5f
            it.velocity = Vector2(24f*direction, 64f)
            val value = JsonReader().parse(Gdx.files.internal("defaultPack/sprites/musicNoteParticle.json"))
            it.animation = SpriteAnimation(spriteManager, value).animation
            it.rotationSpeed = -32f*direction
            particles.add(it)
        }
    }

    fun createCheckpoint(position: Vector2) {
        val checkpoint = Particle().also {
            it.pos = position
            it.duration = 0.4f
            val value = JsonReader().parse(Gdx.files.internal("defaultPack/sprites/checkpointParticle.json"))
            it.animation = SpriteAnimation(spriteManager, value).animation
            particles.add(it)
        }
    }

    /**
     * Renders all particles as effects and particles with sprites and animations.
     */
    fun render(batch: MySpriteBatch, delta: Float) {
        // Walking backwards keeps removeAt(i) from shifting effects not yet visited.
        var i: Int = effects.size - 1
        while (0 <= i) {
            val effect = effects[i]
            effect.draw(batch, delta)
            if (effect.isComplete()) {
                // free hands the finished effect back to the pool it came from.
                effect.free()
                effects.removeAt(i)
            }
            i--
        }

        // Drops each particle whose draw call returns true.
        particles.removeAll{ it.draw(batch, delta) }
    }

}
