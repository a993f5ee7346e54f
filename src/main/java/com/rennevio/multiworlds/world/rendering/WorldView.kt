/*
 * Renders the world in two passes: the block, item and entity layers go into an off-screen
 * framebuffer, and a light map is rendered into its own buffer. A shader then blends the two over
 * a full-screen quad. Lock outlines and the block cursor are drawn after that directly onto the
 * screen, so lighting does not touch them. The batch must already be begun when render is called,
 * because render ends and restarts it around the combine pass. The world buffer and quad follow
 * the window size, and dispose frees the shader, mesh and both buffers.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.Mesh
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.VertexAttribute
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.graphics.glutils.ShaderProgram
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.ecs.system.renderSystem
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.ItemLayer
import com.rennevio.multiworlds.world.layer.LockLayer

/**
 * Renders the game world
 */
class WorldView(private val assets: Assets, events: Events, private val world: World) {
    private val lightMap: LightMap = LightMap(world)
    private val foreground: Foreground = world.resources.get(Foreground::class.java) as Foreground
    private val background: Background = world.resources.get(Background::class.java) as Background
    private val lockLayerView: LockLayerView
    private val foregroundView: BlockLayerView
    private val backgroundView: BlockLayerView
    private val blockCursorView: BlockCursorView
    private val itemLayerView: ItemLayerView
    private var worldBuffer: FrameBuffer
    private val combinedCamera: OrthographicCamera = OrthographicCamera()
    private val lightShader: ShaderProgram
    private val mesh: Mesh

    init {
        val lockLayer = world.resources.get(LockLayer::class.java) as LockLayer

        lockLayerView = LockLayerView(assets, lockLayer, foreground)
        foregroundView = BlockLayerView(assets, events, foreground, true)
        backgroundView = BlockLayerView(assets, events, background, false)
        blockCursorView = BlockCursorView(assets, events)
        val itemLayer = world.resources.get(ItemLayer::class.java) as ItemLayer

        itemLayerView = ItemLayerView(assets, itemLayer)

        // Sized to the window at construction; render rebuilds it whenever the window size
        // changes.
        worldBuffer = FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.width, Gdx.graphics.height, false)

        lightShader = ShaderProgram(Gdx.files.internal("shaders/lighting.vert").readString(),
                Gdx.files.internal("shaders/lighting.frag").readString())

        // Each vertex holds 9 floats: position xyz, colour rgba and texture uv. The quad therefore
        // uses 36 floats, with vertex k's x at index 9k and y at 9k+1.
        val attributes = arrayOf(VertexAttribute.Position(), VertexAttribute.ColorUnpacked(), VertexAttribute.TexCoords(0))
        mesh = Mesh(false, 4, 6, *attributes)
        // Corners run (0,0), (w,0), (w,h), (0,h) with uv (0,0), (1,0), (1,1), (0,1). The indices
        // 0,1,2 and 2,3,0 split this into two triangles.
        mesh.setVertices(floatArrayOf(0f, 0f, 0f, 1f, 1f, 1f, 1f, 0f, 0f, Gdx.graphics.width.toFloat(), 0f, 0f, 1f, 1f, 1f, 1f, 1f, 0f,
                Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f, 1f, 1f, 1f, 1f, 1f, 1f, 0f, Gdx.graphics.height.toFloat(), 0f, 1f, 1f, 1f, 1f, 0f, 1f))
        mesh.setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }

    fun render(camera: OrthographicCamera, batch: MySpriteBatch) {
        // A zero-sized window, for example a minimised one, cannot back a framebuffer, so nothing
        // is drawn.
        if (Gdx.graphics.width == 0 || Gdx.graphics.height == 0)
            return

        // Releasing the old buffer before making the new one stops each resize from leaking its
        // GPU texture.
        if (worldBuffer.width != Gdx.graphics.width || worldBuffer.height != Gdx.graphics.height) {
            worldBuffer.dispose()
            worldBuffer = FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.width, Gdx.graphics.height, false)
        }

        batch.flush()
        batch.setColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClearColor(1f, 1f, 1f, 0f)

        backgroundView.renderBuffer(camera, batch)
        foregroundView.renderBuffer(camera, batch)

        worldBuffer.begin()
        batch.setColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f)

        // The colour clear takes the alpha to 0 as well.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        batch.enableBlending()
        // RGB is alpha-blended as usual, while alpha uses ONE, ONE, so alpha adds up across
        // layers. This keeps the buffer's alpha as a coverage mask where anything was drawn,
        // against the transparent cleared background.
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE)

        backgroundView.render(camera, batch)
        foregroundView.render(camera, batch)
        itemLayerView.render(camera, batch)
        renderSystem(world, batch)
        foregroundView.renderOverlay(camera, batch)

        batch.flush()
        worldBuffer.end()

        // The light map fills its own buffer, which renderCombined then reads from texture unit 1.
        lightMap.renderToBuffer(camera, batch)

        // The batch is ended so that its pending draws and GL state do not mix with the raw mesh
        // draw, and it is begun again for the overlays.
        batch.end()
        renderCombined()
        batch.begin()

        // Drawn after the combine pass, so these sit on top of the lit scene and are not darkened
        // by it.
        lockLayerView.render(camera, batch)
        blockCursorView.render(batch)
        blockCursorView.renderRayCast(batch)
    }

    private fun renderCombined() {
        combinedCamera.setToOrtho(false)
        lightShader.bind()
        // The corner positions are rewritten on every call from the current window size. The mesh
        // was built with the size at construction time, so without this a resized window would be
        // left with a stale quad.
        val v = mesh.getVertices(FloatArray(36))
        // position
        v[0] = 0f
        v[1] = 0f
        v[9] = Gdx.graphics.width.toFloat()
        v[10] = 0f
        v[18] = Gdx.graphics.width.toFloat()
        v[19] = Gdx.graphics.height.toFloat()
        v[27] = 0f
        v[28] = Gdx.graphics.height.toFloat()
        mesh.setVertices(v)
        lightMap.buffer.colorBufferTexture.bind(1)
        lightShader.setUniformi("u_lightingTex", 1)
        worldBuffer.colorBufferTexture.bind(0)
        lightShader.setUniformi("u_screenTex", 0)
        lightShader.setUniformMatrix("u_projTrans", combinedCamera.combined)
        lightShader.setUniformf("u_screenSize", Vector2(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat()))
        Gdx.gl.glEnable(GL20.GL_BLEND)
        // RGB uses ONE, ONE_MINUS_SRC_ALPHA, which treats the shader output as premultiplied by
        // alpha when it is laid over the screen.
        Gdx.gl.glBlendFuncSeparate(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA)
        mesh.render(lightShader, GL20.GL_TRIANGLES)
    }

    fun dispose() {
        lightShader.dispose()
        mesh.dispose()
        worldBuffer.dispose()
        lightMap.dispose()
    }
}
