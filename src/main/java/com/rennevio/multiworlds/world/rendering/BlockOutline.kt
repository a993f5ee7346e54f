/*
 * Draws the visible blocks of a BlockLayer into an off-screen frame buffer with one shader, then
 * draws that buffer into the world with a second shader. renderToBuffer finds the block range the
 * main camera sees, aims its own y-down camera at that range and stores the range's corner in
 * textureBlock. render places the texture at that same corner, so it shows whatever the latest
 * renderToBuffer produced. The batch's shader and projection are swapped in and put back around
 * each step.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer

class BlockOutline(
    private val assets: Assets,
    private val layer: BlockLayer,
) : Disposable {
    val camera = OrthographicCamera()
    private val textureBlock = GridPoint2()
    /**
     * The buffer is half the screen plus a 48-pixel margin, so a 1280x720 window gives 688x408.
     * This is read on each use, so it follows window resizes.
     */
    private val textureWidth: Int
        get() = Gdx.graphics.width / 2 + 48
    private val textureHeight: Int
        get() = Gdx.graphics.height / 2 + 48
    private var buffer =
        FrameBuffer(Pixmap.Format.RGBA8888, textureWidth, textureHeight, false)
    private val singleColorShader = ShaderProgram(
        Gdx.files.local("defaultPack/shaders/damage.vert").readString(),
        Gdx.files.local("defaultPack/shaders/damage.frag").readString(),
    )
    private val outlineShader = ShaderProgram(
        Gdx.files.local("defaultPack/shaders/outline.vert").readString(),
        Gdx.files.local("defaultPack/shaders/outline.frag").readString(),
    )

    fun renderToBuffer(mainCamera: OrthographicCamera, batch: MySpriteBatch) {
        // A window with no area is skipped, which keeps the buffer contents and textureBlock from
        // the last call.
        if (Gdx.graphics.width == 0 ||
            Gdx.graphics.height == 0
        ) {
            return
        }

        // Draws already queued are sent to the current target now, so they don't land inside the
        // buffer once it is bound.
        batch.flush()
        // The buffer is recreated when the window size no longer matches the one it was built for.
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
        // Taking the min and max over all four unprojected corners bounds the view whichever way
        // the camera maps y.
        val minCameraX = minOf(bl.x, tl.x, br.x, tr.x)
        val maxCameraX = maxOf(bl.x, tl.x, br.x, tr.x)
        val minCameraY = minOf(bl.y, tl.y, br.y, tr.y)
        val maxCameraY = maxOf(bl.y, tl.y, br.y, tr.y)

        // Blocks are 16 units wide, and the range gets one extra block on each side, clamped to
        // the layer, with maxX and maxY exclusive. For example, minCameraX 100 and maxCameraX 300
        // give minX = 6 - 1 = 5 and maxX = 18 + 1 = 19.
        val minX = maxOf(0, minCameraX.toInt() / 16 - 1)
        val maxX = minOf(layer.width, maxCameraX.toInt() / 16 + 1)
        val minY = maxOf(0, minCameraY.toInt() / 16 - 1)
        val maxY = minOf(layer.height, maxCameraY.toInt() / 16 + 1)
        textureBlock.x = minX
        textureBlock.y = minY

        // One world unit maps to one texture pixel, and the translation puts block (minX, minY) at
        // the texture's origin.
        camera.setToOrtho(true, textureWidth.toFloat(), textureHeight.toFloat())
        @Suppress("ReplaceWithAssignment")
        camera.translate(
            minX.toFloat() * 16f,
            minY.toFloat() * 16f,
        )
        camera.update()


        // The projection is saved as a copy so it can be put back once drawing into the buffer is
        // done.
        val prevProjection = batch.projectionMatrix.cpy()
        batch.projectionMatrix = camera.combined
        val prevShader = batch.shader
        batch.shader = singleColorShader


        for (y in minY until maxY) {
            for (x in minX until maxX) {
                val block = layer.getBlock(x, y)
                // Blocks whose canUse is false are not drawn, so their cells stay transparent in
                // the cleared buffer.
                if (!block.canUse) {
                    continue
                }
                batch.setColor(1f, 1f, 1f, 1f)
                block.render(batch, assets, layer, x, y)
            }
        }

        // Flushing while the buffer is still bound makes the last queued blocks land in it.
        batch.flush()

        buffer.end()
        batch.setColor(1f, 1f, 1f, 1f)
        batch.shader = prevShader
        batch.projectionMatrix = prevProjection
    }

    fun render(batch: MySpriteBatch) {
        val texture = buffer.colorBufferTexture
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest)
        val prevShader = batch.shader
        batch.shader = outlineShader
        // The size is set after the shader is assigned so that it reaches outlineShader.
        batch.shader.setUniformf("u_textureSize", texture.width.toFloat(), texture.height.toFloat())
        // The texture is drawn at the corner block from renderToBuffer, in the caller's world
        // units.
        batch.draw(
            texture,
            textureBlock.x.toFloat() * 16f,
            textureBlock.y.toFloat() * 16f,
        )
        // Flushing before the shader is restored makes this draw use outlineShader.
        batch.flush()
        batch.shader = prevShader
    }

    override fun dispose() {
        outlineShader.dispose()
        singleColorShader.dispose()
        buffer.dispose()
    }
}
