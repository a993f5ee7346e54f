/*
 * Computes per-tile lighting on a background thread and draws it as a smoothly shaded overlay into
 * a framebuffer. Tile emissions are queued on four LightMapLayer instances: red, green, blue and
 * sunlight. The worker thread drains those queues, spreads the light, and swaps each layer's
 * buffers under one shared lock. renderToBuffer queues block changes, wakes the worker and reads
 * the finished buffers under the same lock to tint one quad per visible tile.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.event.block.BlockChangeEvent
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.Foreground
import java.util.concurrent.locks.ReentrantLock

class LightMap(
        world: World    //Need this here to get events and layers
) : Disposable {

    companion object {
        /**
         * Scratch space for four vertices of x, y, packed colour, u and v, the layout
         * SpriteBatch.draw takes; all LightMap instances share it, and it is refilled for each
         * tile.
         */
        private val vertices = FloatArray(20)
    }

    /**
     * The first four entries are the orthogonal neighbours and the last four the diagonals.
     * getVertexColor reads only the last four, so this order matters.
     */
    private val dx = intArrayOf(0, 1, -1, 0, 1, 1, -1, -1)
    private val dy = intArrayOf(1, 0, 0, -1, 1, -1, -1, 1)

    //Amount of light reaching each tile in four layers. The first three layers are the red, green and blue channels,
    //the last layer is sunlight.
    private var light: Array<LightMapLayer>

    //Events that change the state
    private val blockChanges: EventListener<BlockChangeEvent>

    //Objects from the world that need to be accessed
    private val foreground: Foreground
    private val background: Background

    //Synchronization objects
    private val mutex: ReentrantLock
    private val thread: Thread
    /**
     * The render thread sets this each frame and the worker clears it; volatile, so the worker's
     * polling loop sees the write.
     */
    @Volatile
    private var shouldUpdate: Boolean

    //Miscellaneous info
    private val width: Int
    private val height: Int

    private val white: Texture

    //Buffer storing final output
    lateinit var buffer: FrameBuffer
        private set

    init {
        val events = world.resources.get(Events::class.java) as Events
        blockChanges = events.listen()

        foreground = world.resources.get(Foreground::class.java) as Foreground
        background = world.resources.get(Background::class.java) as Background

        shouldUpdate = true

        width = foreground.width
        height = foreground.height

        mutex = ReentrantLock()

        // All four layers share one mutex, so queuing an update never overlaps draining or
        // swapping; the fourth entry is replaced just below.
        light = Array(4) { LightMapLayer(width, height, 0.87f, 0.87f, 0.87f, 0.87f, mutex) }

        //Sunlight moves down
        light[3] = LightMapLayer(width, height, 0.7f, 0.7f, 0.7f, 1f, mutex)

        // Sized to the window; renderToBuffer recreates it when the window size changes.
        buffer = FrameBuffer(
                Pixmap.Format.RGBA8888,
                Gdx.graphics.width,
                Gdx.graphics.height,
                false
        )

        // A 1x1 white texture, so each tinted quad shows only its vertex colours.
        val pixmap = Pixmap(1, 1, Pixmap.Format.RGBA8888)
        pixmap.setColor(Color(1f, 1f, 1f, 1f))
        pixmap.fillRectangle(0, 0, 1, 1)
        white = Texture(pixmap)
        pixmap.dispose()

        // update runs without the lock because it writes only each layer's back buffer; the lock
        // is taken just to drain queues and to swap, so renders never read a half-computed map.
        thread = object : Thread() {
            override fun run() {
                while (true) {
                    //Grab updates from the queue
                    mutex.lock()
                    for (i in 0 until 4) {
                        light[i].receiveUpdates()
                    }
                    mutex.unlock()

                    //Recalculate lights
                    for (i in 0 until 4) {
                        light[i].update()
                    }

                    //Swap lights
                    mutex.lock()
                    for (i in 0 until 4) {
                        light[i].swapLights()
                    }
                    mutex.unlock()

                    //Only recalculate one frame after it's been signaled for repeated calculations, otherwise sleep
                    while (!shouldUpdate) {
                        Thread.sleep(1)
                    }
                    shouldUpdate = false
                }
            }
        }
        thread.start()

        // Queues the first emission of every tile; the worker applies it on a pass after the next
        // renderToBuffer signal.
        reset()
    }

    private fun reset() {
        for (x in 0 until width) {
            for (y in 0 until height) {
                updateLight(x, y)
                updateSunLight(x, y)
            }
        }
    }

    private fun updateLight(x: Int, y: Int) {
        // Transparency 0 gives 0.85, so a tile passes on 85% of incoming light; transparency 1
        // gives 1.0, so it passes all of it.
        val weight: Float = 0.85f + 0.15f * (foreground.getBlock(x, y).transparency)
        val color = foreground.getBlock(x, y).light

        // Ambient emission is the mean background transparency over the 3x3 block. Off-map
        // neighbours still count in the divide by 9, so a corner tile with a fully transparent
        // background gets 4/9, about 0.44.
        var around = background.getBlock(x, y).transparency
        for (d in 0 until 8) {
            if (!background.isOutside(x + dx[d], y + dy[d])) {
                around += background.getBlock(x + dx[d], y + dy[d]).transparency
            }
        }
        around /= 9f

        var effect: Int = 0
        // Effect 1 makes the layer scale this tile's emission by a factor that swings over time
        // between 0.9 and 1.1.
        if (foreground.getBlock(x, y).id == ItemData.getID("torch")) {
            effect = 1
        }

        // Each channel emits the brighter of the block's own colour and the ambient value.
        light[0].setLight(x, y, weight, maxOf(color[0], around), effect)
        light[1].setLight(x, y, weight, maxOf(color[1], around), effect)
        light[2].setLight(x, y, weight, maxOf(color[2], around), effect)

    }

    private fun updateSunLight(x: Int, y: Int) {
        val weight = 0.85f + 0.15f * (foreground.getBlock(x, y).transparency)

        //Set sunlight
        var lightAmount = 0f
        // Only the top row emits sunlight. The sunlight layer's down factor is 1, so light passes
        // transparent tiles undimmed. Through opaque tiles, 1.4 drops to 1.19, then 1.01, then
        // 0.86.
        if (y == height - 1) {
            lightAmount = 1.4f      //Allows full brightness to spread down for a few blocks
        }

        light[3].setLight(x, y, weight, lightAmount, 0)
    }

    private fun update() {
        // Drains block changes and queues new emission for each changed tile inside the map; the
        // worker applies them on its next pass.
        for (event in blockChanges) {
            val bx = event.blockX
            val by = event.blockY

            if (!foreground.isOutside(bx, by)) {
                updateLight(bx, by)
                updateSunLight(bx, by)
            }
        }
    }

    /**
     * (x, y) is a tile corner, so x may equal width and y may equal height.
     */
    private fun getVertexColor(x: Int, y: Int): FloatArray {
        val result = FloatArray(3)

        var total: Int = 0
        for (d in 4 until 8) {
            //Average the tiles that share this vertex: the diagonals give (x, y), (x, y-1), (x-1, y-1), (x-1, y)
            val nx = x + minOf(dx[d], 0)
            val ny = y + minOf(dy[d], 0)
            // Only tiles inside the map count, so vertex (0, 0) takes tile (0, 0) alone; every
            // corner drawn has at least one such tile.
            if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                for (c in 0 until 3) {
                    // Sunlight has no colour, so the brighter of it and each colour channel wins.
                    result[c] += maxOf(light[c].get(nx, ny), light[3].get(nx, ny))
                }
                total++
            }
        }
        for (c in 0 until 3) {
            result[c] /= total.toFloat()
        }

        return result
    }

    fun renderToBuffer(camera: OrthographicCamera, batch: MySpriteBatch) {
        // A zero-sized window has nothing to draw into.
        if (Gdx.graphics.width == 0 || Gdx.graphics.height == 0) return

        // Lets the worker run one more pass after this frame.
        shouldUpdate = true
        update()

        // Sends pending batch draws to the current target before this buffer is bound.
        batch.flush()

        // The buffer must match the window, or the overlay would be misscaled.
        if (buffer.width != Gdx.graphics.width || buffer.height != Gdx.graphics.height) {
            buffer.dispose()
            buffer = FrameBuffer(
                    Pixmap.Format.RGBA8888,
                    Gdx.graphics.width,
                    Gdx.graphics.height,
                    false
            )
        }

        buffer.begin()

        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // Taking the min and max of all four unprojected screen corners gives the visible world
        // bounds, even for a rotated or zoomed camera.
        val a = camera.unproject(Vector3(0f, 0f, 0f))
        val b = camera.unproject(Vector3(0f, Gdx.graphics.height.toFloat(), 0f))
        val c = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), 0f, 0f))
        val d = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f))

        val minCameraX = minOf(a.x, b.x, c.x, d.x)
        val maxCameraX = maxOf(a.x, b.x, c.x, d.x)
        val minCameraY = minOf(a.y, b.y, c.y, d.y)
        val maxCameraY = maxOf(a.y, b.y, c.y, d.y)

        // Tiles are 16 world units wide, with one tile of margin. For example, minCameraX 100
        // gives 100/16 - 1 = 5, and maxCameraX 420 gives 26 + 1 = 27, clamped to the map.
        val minX = maxOf(0, minCameraX.toInt() / 16 - 1)
        val maxX = minOf(width, maxCameraX.toInt() / 16 + 1)
        val minY = maxOf(0, minCameraY.toInt() / 16 - 1)
        val maxY = minOf(height, maxCameraY.toInt() / 16 + 1)

        // The lock is held across the whole draw so the worker cannot swap buffers mid-frame.
        mutex.lock()
        for (x in minX until maxX) {
            for (y in minY until maxY) {
                val tl: Vector2 = Vector2(x * 16f, y * 16f)
                val tr: Vector2 = Vector2(x * 16f + 16f, y * 16f)
                val br: Vector2 = Vector2(x * 16f + 16f, y * 16f + 16f)
                val bl: Vector2 = Vector2(x * 16f, y * 16f + 16f)

                vertices[0] = tl.x
                vertices[1] = tl.y
                // Each corner takes the averaged light at its vertex, so the GPU blends colour
                // smoothly across the quad.
                var v = getVertexColor(x, y)
                batch.setColor(v[0], v[1], v[2], 1f)
                vertices[2] = batch.packedColor
                vertices[3] = 0f
                vertices[4] = 1f

                vertices[5] = bl.x
                vertices[6] = bl.y
                v = getVertexColor(x, y + 1)
                batch.setColor(v[0], v[1], v[2], 1f)
                vertices[7] = batch.packedColor
                vertices[8] = 0f
                vertices[9] = 0f

                vertices[10] = br.x
                vertices[11] = br.y
                v = getVertexColor(x + 1, y + 1)
                batch.setColor(v[0], v[1], v[2], 1f)
                vertices[12] = batch.packedColor
                vertices[13] = 1f
                vertices[14] = 0f

                vertices[15] = tr.x
                vertices[16] = tr.y
                v = getVertexColor(x + 1, y)
                batch.setColor(v[0], v[1], v[2], 1f)
                vertices[17] = batch.packedColor
                vertices[18] = 1f
                vertices[19] = 1f

                batch.draw(white, vertices, 0, 20)
            }
        }
        mutex.unlock()

        // Resets the tint so later batch draws are not darkened.
        batch.setColor(1f, 1f, 1f, 1f)

        batch.flush()
        buffer.end()

    }

    /**
     * Frees the texture and framebuffer and stops the worker thread.
     */
    override fun dispose() {
        white.dispose()
        buffer.dispose()
        thread.stop()
    }
}
