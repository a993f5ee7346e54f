package com.rennevio.multiworlds.ecs.component.physics

import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector2
import com.rennevio.multiworlds.ecs.component.Component
import com.rennevio.multiworlds.ecs.entity.Entity

/**
 * Position and scale of an entity relative to its parent entity.
 */
class TransformComp(x: Float = 0f, y: Float = 0f) : Component {
    // Kept by reference, so a vector assigned here can be shared with its owner.
    var position = Vector2(x, y)
    var scale = Vector2(1f, 1f)

    // Views onto position, so moving through x and y moves position too.
    var x: Float
        get() = position.x
        set(value) {
            position.x = value
        }
    var y: Float
        get() = position.y
        set(value) {
            position.y = value
        }

    /**
     * The local matrix: translate to position, then scale. A new matrix on every read, because
     * callers multiply onto it.
     */
    val matrix: Matrix3
        get() = Matrix3().translate(position).scale(scale)

    companion object {
        /**
         * The local-to-world matrix of an entity: its ancestors' matrices, outermost first, times its
         * own. Entities without a TransformComp count as identity. Always a new matrix, since
         * renderers scale and translate the one they get.
         */
        fun getCombinedMatrix(entity: Entity): Matrix3 {
            val parent = entity.getParent()
            val combined = if (parent == null) Matrix3() else getCombinedMatrix(parent)
            entity.get<TransformComp>()?.let { combined.mul(it.matrix) }
            return combined
        }
    }
}
