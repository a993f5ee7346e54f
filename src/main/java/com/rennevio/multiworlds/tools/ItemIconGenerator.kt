/*
 * Draws item icons with a sprite batch into an offscreen framebuffer and saves the pixels as PNG
 * files through the local file handle. generate lays out every item that has an icon path on one
 * 16 by 20 grid of 32 by 40 cells, following the items' order values. small renders each item id
 * from 1 upward into its own 32 by 40 buffer and file. Both methods replace the batch's projection
 * matrix and leave it set to the size of the last buffer they used.
 */
package com.rennevio.multiworlds.tools

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.graphics.glutils.FrameBuffer
import com.badlogic.gdx.math.Matrix3
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch

/**
 * Renders item icons into PNG files, either as one sheet or one file per item.
 */
object ItemIconGenerator {

    /**
     * The name the launcher was given. When set, the sheet <name>.png and the files
     * itemIcons/<name>-<id>.png are written once the item data has loaded.
     */
    var output: String? = null

    fun generate(assets: Assets, batch: MySpriteBatch, fileName: String) {
        val columns = 16
        val rows = 20
        // The sheet is 512 by 800 pixels: 16 columns of 32 pixels and 20 rows of 40 pixels.
        val width = columns * 32
        val height = rows * 40

        val frameBuffer = FrameBuffer(Pixmap.Format.RGBA8888, width, height, false)
        frameBuffer.begin()
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        val camera = OrthographicCamera()
        camera.setToOrtho(false, width.toFloat(), height.toFloat())
        batch.projectionMatrix = camera.combined
        batch.begin()

        val order = ArrayList<Short>()
        for (itemId in 0 until ItemData.size()) order.add(itemId.toShort())
        // sortBy is stable, so items with equal order values stay in id order.
        order.sortBy { ItemData[it].order }

        // Slots count from 1 and advance only when an item is drawn, so items without an icon path
        // leave no gap in the grid.
        var slot = 1
        for(itemId in order) {
            val itemType = ItemData[itemId]
            itemType.iconPath ?: continue
            val sprite = assets.getSprite(itemType.iconPath!!)
            val matrix = Matrix3()
            val row = (slot - 1) / columns
            val column = (slot - 1) % columns
            // The icon is translated and then mirrored vertically, so row 1, column 2 covers x 64
            // to 96 and y 80 down to 40; the mirror offsets the bottom-up row order of
            // createFromFrameBuffer, so row 0 comes out at the top of the PNG.
            matrix.scale(1f, -1f)
            matrix.translate((column * 32).toFloat(), (-(row + 1) * 40).toFloat())
            itemType.icon.render(batch, sprite, matrix)
            slot++
        }

        // end flushes the batch so every icon is in the buffer before the pixels are read, and the
        // buffer stays bound until after the read.
        batch.end()
        val pixmap = Pixmap.createFromFrameBuffer(0, 0, width, height)
        PixmapIO.writePNG(Gdx.files.local(fileName), pixmap)
        pixmap.dispose()
        frameBuffer.end()
        frameBuffer.dispose()
    }

    fun small(assets: Assets, batch: MySpriteBatch, fileName: String) {
        val size = 32
        val numIcons = ItemData.size()
        // Counting starts at id 1, so item 0 never gets a file.
        for (i in 1 until numIcons) {
            val width = size
            val height = 40
            val frameBuffer = FrameBuffer(Pixmap.Format.RGBA8888, width, height, false)
            frameBuffer.begin()
            Gdx.gl.glClearColor(0f, 0f, 0f, 0f)
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
            val camera = OrthographicCamera()
            camera.setToOrtho(false, width.toFloat(), height.toFloat())
            batch.projectionMatrix = camera.combined
            batch.begin()


            val itemType = ItemData[i.toShort()]
            // A skipped id still closes the batch and frees its buffer, so the next pass can begin
            // cleanly.
            if (itemType.iconPath == null) {
                batch.end()
                frameBuffer.end()
                frameBuffer.dispose()
                continue
            }
            val sprite = assets.getSprite(itemType.iconPath!!)
            val matrix = Matrix3()
            matrix.scale(1f, -1f)
            matrix.translate(0f, -40f)
            itemType.icon.render(batch, sprite, matrix)

            batch.end()
            val pixmap = Pixmap.createFromFrameBuffer(0, 0, width, height)
            // Files are named by item id, not by position in the sort order.
            PixmapIO.writePNG(Gdx.files.local("itemIcons/$fileName-$i.png"), pixmap)
            pixmap.dispose()
            frameBuffer.end()
            frameBuffer.dispose()
        }
    }
}
