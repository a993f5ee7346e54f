/*
 * Draws the items of an ItemLayer that lie in chunks near the camera's view, using the caller's
 * batch and camera unchanged. It maps the four screen corners to world space, turns that box into
 * a chunk range with a one-chunk margin, and renders each item of each chunk in the range.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector3
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.ItemLayer

class ItemLayerView(
    private val assets: Assets,
    private val layer: ItemLayer,
) {
    fun render(
        camera: OrthographicCamera,
        batch: MySpriteBatch,
    ) {
        val bl = camera.unproject(
            Vector3(0f, 0f, 0f),
        )
        val tl = camera.unproject(
            Vector3(0f, Gdx.graphics.height.toFloat(), 0f),
        )
        val br = camera.unproject(
            Vector3(Gdx.graphics.width.toFloat(), 0f, 0f),
        )
        val tr = camera.unproject(
            Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f),
        )
        val minCameraX = minOf(bl.x, tl.x, br.x, tr.x)
        val maxCameraX = maxOf(bl.x, tl.x, br.x, tr.x)
        val minCameraY = minOf(bl.y, tl.y, br.y, tr.y)
        val maxCameraY = maxOf(bl.y, tl.y, br.y, tr.y)

        // A chunk spans 16 * chunkSize world units, so with chunkSize 8 and minCameraX 300, minX =
        // 300 / 128 - 1 = 1.
        val minX = maxOf(0, minCameraX.toInt() / (16 * layer.chunkSize) - 1)
        val maxX = minOf(layer.width, maxCameraX.toInt() / (16 * layer.chunkSize) + 1)
        val minY = maxOf(0, minCameraY.toInt() / (16 * layer.chunkSize) - 1)
        val maxY = minOf(layer.height, maxCameraY.toInt() / (16 * layer.chunkSize) + 1)

        // Bounds are in chunks, clamped to the layer size; the upper bounds are exclusive.
        for (x in minX until maxX) {
            for (y in minY until maxY) {
                val items = layer.getItems(x, y)
                for (item in items) {
                    // Each item gets a new identity Matrix3 rather than a shared one.
                    item.render(
                        assets,
                        batch,
                        Matrix3(),
                    )
                }
            }
        }
    }
}
