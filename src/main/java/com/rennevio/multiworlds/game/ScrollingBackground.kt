/*
 * Draws a layered sky backdrop with its own SpriteBatch and a screen-sized camera, sliding each
 * layer left by elapsed seconds times that layer's speed. The no-argument render measures time
 * from a start shared by every instance and set on the first call. dispose releases the batch.
 */
package com.rennevio.multiworlds.game

import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.utils.TimeUtils
import com.rennevio.multiworlds.util.manager.SpriteManager

class ScrollingBackground(var screenHeight: Int, var screenWidth: Int) {
    private val backTrees: TextureRegion
    private val backTreesFront: TextureRegion
    private val stars: TextureRegion
    private val backMountain: TextureRegion
    private val backHills: TextureRegion
    private val sun: TextureRegion
    private val backSky: TextureRegion
    private val sb: SpriteBatch

    init {
        val spriteManager = SpriteManager.instance
        this.sb = SpriteBatch()
        this.backTrees =
            spriteManager.getSprite("backTrees")
        this.backTreesFront =
            spriteManager.getSprite("backTreesFront")
        this.stars =
            spriteManager.getSprite("stars")
        this.backMountain =
            spriteManager.getSprite("backMountain")
        this.backHills =
            spriteManager.getSprite("backHills")
        this.sun =
            spriteManager.getSprite("sun")
        this.backSky =
            spriteManager.getSprite("backSky")
    }

    /**
     * Each layer is drawn at twice its region size, and x wraps modulo that width, so three copies
     * tile side by side. Example: width 200, backX 3, speed 80 gives -240 % 200 = -40, so the
     * copies sit at -40, 160 and 360.
     */
    private fun drawSprites(backX: Float, sb: SpriteBatch, speed: Float, sprite: TextureRegion, y: Float) {
        val width = 2f * sprite.regionWidth
        val height = 2f * sprite.regionHeight
        val x = -backX * speed % width
        sb.draw(sprite, x, y, width, height)
        sb.draw(sprite, x + width, y, width, height)
        sb.draw(sprite, x + width * 2, y, width, height)
    }

    fun renderScrollingBackground(backX: Float) {
        // Moving the camera by half the screen puts (0,0) at the bottom-left, so draw coordinates
        // are screen pixels.
        val camera = OrthographicCamera(screenWidth.toFloat(), screenHeight.toFloat())
        camera.translate(screenWidth / 2f, screenHeight / 2f)
        camera.update()
        sb.projectionMatrix = camera.combined

        // Layers are drawn back to front, so faster near layers cover slower far ones; stars use
        // speed 0 and never scroll.
        sb.begin()
        drawSprites(backX, sb, 0f, stars, screenHeight - 2f * stars.regionHeight)
        sb.draw(
            sun,
            10f,
            screenHeight - 2f * sun.regionHeight + 5f,
            2f * sun.regionWidth,
            2f * sun.regionHeight,
        )
        drawSprites(backX, sb, 0.5f, backSky, -50f)
        drawSprites(backX, sb, 20f, backMountain, -50f)
        drawSprites(backX, sb, 40f, backHills, -50f)
        drawSprites(backX, sb, 65f, backTrees, 0f)
        drawSprites(backX, sb, 80f, backTreesFront, -10f)
        sb.end()
    }

    companion object {
        private var start: Long = 0
    }

    fun renderScrollingBackground() {
        // Zero marks the start as unset, so the first call scrolls from about 0 seconds.
        if (start == 0L) {
            start = System.currentTimeMillis()
        }
        this.renderScrollingBackground(((TimeUtils.millis() - start) / 1000.0).toFloat())
    }

    fun dispose() {
        sb.dispose()
    }
}
