/*
 * A crumbling platform: the first contact while it is stable starts 0.5 s of shaking, after which
 * it stops colliding and shows frame 1 for 4 s before it returns. All timing advances inside
 * render from wall-clock deltas, so state changes only while the block is drawn. Sound cooldowns
 * live in the companion and are shared by every instance, so many blocks crumbling together play
 * each sound at most once per cooldown.
 */
package com.rennevio.multiworlds.block.unstable

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.ecs.system.playSoundAt
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.BlockLayer
import kotlin.random.Random

class UnstableBlock(type: BlockType) : InteractableBlock(type) {
    /**
     * Random shake offset added to the caller's dx/dy when drawing; it is reset to zero whenever
     * the block isn't unstable.
     */
    private var dx = 0f
    private var dy = 0f

    /**
     * Seconds spent unstable, and seconds since the last shake offset was picked.
     */
    private var unstableTime = 0f
    private var animationTime = 0f

    /**
     * Seconds spent destroyed; while destroyed, collision is off and getFrame returns 1.
     */
    private var destroyedTime = 0f
    private var unstable = false
    private var destroyed = false

    private var lastRenderTime = System.currentTimeMillis()

    private var frame = 0

    companion object {
        var destroySoundCooldown = 0f
        var crumbleSoundCooldown = 0f

        private var lastTime = System.currentTimeMillis()

        /**
         * Subtracts the seconds elapsed since the previous call from both cooldowns. It runs right
         * before each cooldown check, so they count down without a per-frame tick.
         */
        fun updateTime() {
            val time = System.currentTimeMillis()
            val dt = (time - lastTime) / 1000f
            destroySoundCooldown -= dt
            crumbleSoundCooldown -= dt
            lastTime = time
        }
    }

    override fun getFrame(): Int {
        frame = if (destroyed) 1 else 0
        return frame
    }

    fun setFrame(frame: Int) {
        this.frame = frame
    }

    override fun render(
        batch: MySpriteBatch,
        assets: Assets,
        layer: BlockLayer,
        x: Int,
        y: Int,
        dx: Float,
        dy: Float,
    ) {
        // The delta spans this block's own renders, so a block not drawn for a while applies the
        // whole gap at once, for example finishing its 4 s reset immediately.
        val time = System.currentTimeMillis()
        val dt = (time - lastRenderTime) / 1000f

        if (destroyed) {
            destroyedTime += dt
            if (destroyedTime > 4f) {
                destroyed = false
                destroyedTime = 0f
            }
        }

        if (unstable) {
            animationTime += dt
            unstableTime += dt

            // Every 0.05 s picks a new offset, with x in [-1, 1) and y in [-1.5, 1.5).
            if (animationTime > 0.05f) {
                this.dx = Random.nextFloat() * 2 - 1
                this.dy = Random.nextFloat() * 3 - 1.5f
                animationTime = 0f
            }

            if (unstableTime > 0.5f) {
                unstable = false
                destroyed = true
                unstableTime = 0f
                updateTime()
                if (destroySoundCooldown <= 0f) {
                    val world = WorldProvider.get()
                    playSoundAt(world, assets.getSound("platformDestroy"), x * 16f, y * 16f, 0.4f, 800f)
                    destroySoundCooldown = 0.2f
                }
            }

        } else { this.dx = 0f; this.dy = 0f }

        lastRenderTime = time

        super.render(batch, assets, layer, x, y, this.dx + dx, this.dy + dy)
    }

    override fun checkCollision(
        player: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2,
    ) = if (destroyed) false else super.checkCollision(player, blockPos, pos, scale, vel)

    override fun collisionEvent(
        events: Events,
        entity: Player,
        blockPos: GridPoint2,
        pos: Vector2,
        scale: Vector2,
        vel: Vector2,
    ): Boolean {
        // Only contact while stable starts crumbling; later contacts during shaking don't restart
        // the 0.5 s timer.
        if (checkCollision(entity, blockPos, pos, scale, vel)) {
            if (!unstable) {
                updateTime()
                if (crumbleSoundCooldown <= 0f) {
                    val world = WorldProvider.get()
                    playSoundAt(world, (world.resources[Assets::class.java] as Assets).getSound("rocksCrumble"), blockPos.x * 16f, blockPos.y * 16f, 0.35f)
                    crumbleSoundCooldown = 0.7f
                }
                unstable = true
            }
        }

        return super.collisionEvent(events, entity, blockPos, pos, scale, vel)
    }
}
