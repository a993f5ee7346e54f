package com.rennevio.multiworlds.util

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector2

/** Specialized SpriteBatch for drawing sprites with matrix transformations.
 * Also avoids tiny pixel lines between sprites by taking the regions
 * and reducing them very slightly. **/
class MySpriteBatch : SpriteBatch() {

    /** Draws a region with the bottom left corner at x,y.
     * The sprite dimensions will be the dimensions of the region in pixels. */
    override fun draw(region: TextureRegion, x: Float, y: Float) {
        // The UVs come from the shrunk copy, but the size comes from the original region's pixel
        // dimensions, so the sprite keeps its full on-screen size. Only the sampled area moves
        // inward.
        super.draw(
            subRegion(region),
            x,
            y,
            region.regionWidth.toFloat(),
            region.regionHeight.toFloat()
        )
    }

    /** Draws a region with a transformation matrix using custom vertices.
     * Width and height is the width and height of the region in pixels. */
    fun draw(transform: Matrix3, region: TextureRegion) {
        // The region's corners in local pixel space, counterclockwise from the origin, are each
        // pushed through the transform.
        val p1 = Vector2(0f, 0f).mul(transform)
        val p2 = Vector2(region.regionWidth.toFloat(), 0f).mul(transform)
        val p3 = Vector2(region.regionWidth.toFloat(), region.regionHeight.toFloat()).mul(transform)
        val p4 = Vector2(0f, region.regionHeight.toFloat()).mul(transform)

        // SpriteBatch takes 5 floats per vertex: x, y, packed color, u, v. The order p1, p4, p3,
        // p2 is bottom-left, top-left, top-right, bottom-right. The bottom corners take v2 because
        // v is the region's top edge.
        vertices[0] = p1.x;vertices[1] = p1.y;
        // packedColor is the batch's current tint, applied to every corner.
        vertices[2] = packedColor
        vertices[3] = region.u;vertices[4] = region.v2;
        vertices[5] = p4.x;vertices[6] = p4.y
        vertices[7] = packedColor
        vertices[8] = region.u;vertices[9] = region.v;
        vertices[10] = p3.x;vertices[11] = p3.y
        vertices[12] = packedColor
        vertices[13] = region.u2;vertices[14] = region.v;
        vertices[15] = p2.x;vertices[16] = p2.y
        vertices[17] = packedColor
        vertices[18] = region.u2;vertices[19] = region.v2;

        // 20 floats make exactly one quad of 4 vertices.
        draw(region.texture, vertices, 0, 20)
    }

    /** Draws a region with the bottom left corner at x,y transformed by a matrix.
     * Width and height is the width and height of the region in pixels. */
    fun draw(transform: Matrix3, region: TextureRegion, x: Float, y: Float) {
        // x and y are added before the transform, so rotation and scale pivot on the transform's
        // origin, not on the sprite's corner.
        val p1 = Vector2(x, y).mul(transform)
        val p2 = Vector2(x + region.regionWidth.toFloat(), y).mul(transform)
        val p3 = Vector2(x + region.regionWidth.toFloat(), y + region.regionHeight.toFloat()).mul(transform)
        val p4 = Vector2(x, y + region.regionHeight.toFloat()).mul(transform)

        vertices[0] = p1.x;vertices[1] = p1.y;
        vertices[2] = packedColor
        vertices[3] = region.u;vertices[4] = region.v2;
        vertices[5] = p4.x;vertices[6] = p4.y
        vertices[7] = packedColor
        vertices[8] = region.u;vertices[9] = region.v;
        vertices[10] = p3.x;vertices[11] = p3.y
        vertices[12] = packedColor
        vertices[13] = region.u2;vertices[14] = region.v;
        vertices[15] = p2.x;vertices[16] = p2.y
        vertices[17] = packedColor
        vertices[18] = region.u2;vertices[19] = region.v2;

        draw(region.texture, vertices, 0, 20)
    }

    /** Creates a region shrunk very slightly inward to avoid lines between sprites. **/
    private fun subRegion(region: TextureRegion): TextureRegion {
        // This is in UV units, not pixels. On a 1024 px wide texture it is about 0.1 px per edge.
        val padding = 0.0001f;
        return TextureRegion(region.texture,
            region.u + padding, region.v + padding,
            region.u2 - padding, region.v2 - padding);
    }

    /**
     * Every MySpriteBatch shares this array. Each draw overwrites all 20 entries before drawing,
     * so nothing carries over between calls.
     */
    companion object {
        /* vertex array used for rotation and scaling of single regions */
        private val vertices = FloatArray(20)
    }

}
