/*
 * Draws animated outlines around groups of locked tiles, for only the tiles that the camera can
 * currently see. Each call to render works out the visible tile range from the camera and advances
 * a frame counter. For every locked tile it then cuts a 16×16 cell out of the selection sprite,
 * choosing the column by animation frame and the row by the frame of the foreground block the lock
 * points at. Only the 1-pixel edges that face a tile with a different lock are drawn, so
 * neighbouring tiles that share a lock draw one joined outline.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector3
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.LockLayer
import kotlin.math.max
import kotlin.math.min

class LockLayerView(assets: Assets, private val layer: LockLayer, private val foreground: BlockLayer) {
    private val selection: TextureRegion = assets.getSprite("selection")
    private var frameCounter = 0

    fun render(camera: OrthographicCamera, batch: MySpriteBatch) {
        // Unprojecting all four screen corners and taking their min and max gives a bounding box
        // of the view that still holds if the camera is flipped or rotated.
        val p1 = camera.unproject(Vector3(0F, 0F, 0F))
        val p2 = camera.unproject(Vector3(0F, Gdx.graphics.height.toFloat(), 0F))
        val p3 = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), 0F, 0F))
        val p4 = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0F))
        val minX = minOf(p1.x, p2.x, p3.x, p4.x)
        val maxX = maxOf(p1.x, p2.x, p3.x, p4.x)
        val minY = minOf(p1.y, p2.y, p3.y, p4.y)
        val maxY = maxOf(p1.y, p2.y, p3.y, p4.y)
        // Tiles are 16 world units, and the range is padded by one tile on each side and clamped
        // to the layer. For example, minX 40 and maxX 200 give startX 40/16-1 = 1 and endX
        // 200/16+1 = 13, unless the layer is narrower than that.
        val startX = max(0, minX.toInt() / 16 - 1)
        val endX = min(layer.width, maxX.toInt() / 16 + 1)
        val startY = max(0, minY.toInt() / 16 - 1)
        val endY = min(layer.height, maxY.toInt() / 16 + 1)
        frameCounter++
        val frame = frameCounter / 10 % 4
        for (x in startX until endX) {
            for (y in startY until endY) {
                if (layer.isLocked(x, y)) {
                    val lock = layer.getLock(x, y)!!
                    val blockFrame = foreground.getBlock(lock).getFrame()
                    // Column frame*16 picks the animation step and row blockFrame*16 picks the
                    // variant matching the locked block's frame, so the sprite sheet is laid out
                    // as frames by block frames.
                    val sel = TextureRegion(selection, frame * 16, blockFrame * 16, 16, 16)
                    // Draw an edge only where the neighbouring tile belongs to a different lock
                    if (lock != layer.getLock(x - 1, y)) {
                        val lft = TextureRegion(sel, 0, 0, 1, 16)
                        batch.draw(lft, x * 16f, y * 16f)
                    }
                    if (lock != layer.getLock(x + 1, y)) {
                        val rgt = TextureRegion(sel, 15, 0, 1, 16)
                        // The right and bottom strips come from pixel 15 of the cell, and the
                        // right strip is drawn at offset 15, so each edge lands on the tile's
                        // outermost pixel column or row.
                        batch.draw(rgt, x * 16f + 15, y * 16f)
                    }
                    if (lock != layer.getLock(x, y - 1)) {
                        val btm = TextureRegion(sel, 0, 15, 16, 1)
                        batch.draw(btm, x * 16f, y * 16f)
                    }
                    if (lock != layer.getLock(x, y + 1)) {
                        val top = TextureRegion(sel, 0, 0, 16, 1)
                        batch.draw(top, x * 16f, y * 16f + 15)
                    }
                }
            }
        }
    }
}
