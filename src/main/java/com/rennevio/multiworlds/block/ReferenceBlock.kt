/*
 * Block storing an origin tile. The origin property builds a new GridPoint2 on every read.
 */
package com.rennevio.multiworlds.block

import com.badlogic.gdx.math.GridPoint2

class ReferenceBlock(type: BlockType, private val originX: Int, private val originY: Int): Block(type) {

    val origin: GridPoint2 get() { return GridPoint2(originX, originY) }
}
