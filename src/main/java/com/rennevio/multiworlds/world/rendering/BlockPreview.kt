/*
 * Draws every block in the visible range of a BlockLayer into an off-screen frame buffer and later
 * draws that buffer back in world space. It follows the same steps as BlockOutline, but it leaves
 * the batch's shader unchanged and skips no block. render shows the result of the latest
 * renderToBuffer call, placed at the corner block stored in textureBlock.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer

class BlockPreview(
    private val assets: Assets,
    val layer: BlockLayer,
) : Disposable {
    val camera = OrthographicCamera()
    private val textureBlock = GridPoint2()
    /**
     * The buffer is half the screen plus 48 pixels on each axis, recomputed on each read so
     * resizes are noticed.
     */
    private val textureWidth: Int
        get() = Gdx.graphics.width / 2 + 48
    private val textureHeight: Int
        get() = Gdx.graphics.height / 2 + 48
    private var buffer =
        FrameBuffer(Pixmap.Format.RGBA8888, textureWidth, textureHeight, false)

    fun renderToBuffer(mainCamera: OrthographicCamera, batch: MySpriteBatch) {
        if (Gdx.graphics.width == 0 ||
            Gdx.graphics.height == 0
        ) {
            return
        }

        // Queued draws go to the current target before the buffer is bound.
        batch.flush()
        // The buffer is rebuilt whenever the window size has changed.
        if (buffer.width != textureWidth ||
            buffer.height != textureHeight
        ) {
            buffer.dispose()
            buffer =
                FrameBuffer(Pixmap.Format.RGBA8888, textureWidth, textureHeight, false)
        }

        buffer.begin()

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        val bl = mainCamera.unproject(
            Vector3(0f, 0f, 0f),
        )
        val tl = mainCamera.unproject(
            Vector3(0f, Gdx.graphics.height.toFloat(), 0f),
        )
        val br = mainCamera.unproject(
            Vector3(Gdx.graphics.width.toFloat(), 0f, 0f),
        )
        val tr = mainCamera.unproject(
            Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f),
        )
        val minCameraX = minOf(bl.x, tl.x, br.x, tr.x)
        val maxCameraX = maxOf(bl.x, tl.x, br.x, tr.x)
        val minCameraY = minOf(bl.y, tl.y, br.y, tr.y)
        val maxCameraY = maxOf(bl.y, tl.y, br.y, tr.y)

        // The range is in 16-unit blocks with a one-block margin, clamped to the layer, and the
        // upper bounds are exclusive. For example, maxCameraY 300 gives maxY = 18 + 1 = 19, or
        // layer.height if that is smaller.
        val minX = maxOf(0, minCameraX.toInt() / 16 - 1)
        val maxX = minOf(layer.width, maxCameraX.toInt() / 16 + 1)
        val minY = maxOf(0, minCameraY.toInt() / 16 - 1)
        val maxY = minOf(layer.height, maxCameraY.toInt() / 16 + 1)
        textureBlock.x = minX
        textureBlock.y = minY

        // With a y-down camera the size of the texture, one world unit becomes one pixel, and
        // block (minX, minY) sits at the origin.
        camera.setToOrtho(true, textureWidth.toFloat(), textureHeight.toFloat())
        @Suppress("ReplaceWithAssignment")
        camera.translate(
            minX.toFloat() * 16f,
            minY.toFloat() * 16f,
        )
        camera.update()


        // The projection is copied so the caller's view can be restored after drawing.
        val prevProjection = batch.projectionMatrix.cpy()
        batch.projectionMatrix = camera.combined


        for (y in minY until maxY) {
            for (x in minX until maxX) {
                // Every cell in range is drawn, each with the color reset to white first.
                val block = layer.getBlock(x, y)
                batch.setColor(1f, 1f, 1f, 1f)
                block.render(batch, assets, layer, x, y)
            }
        }

        // Flushing before end() makes the last blocks reach the buffer.
        batch.flush()

        buffer.end()
        batch.setColor(1f, 1f, 1f, 1f)
        batch.projectionMatrix = prevProjection
    }

    /**
     * The texture is drawn with whatever shader the batch already has, at textureBlock's world
     * position.
     */
    fun render(batch: MySpriteBatch) {
        val texture = buffer.colorBufferTexture
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        batch.draw(
            texture,
            textureBlock.x.toFloat() * 16f,
            textureBlock.y.toFloat() * 16f,
        )
        batch.flush()
    }

    override fun dispose() {
        buffer.dispose()
    }
}
