package com.rennevio.multiworlds.ecs.component.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Matrix3
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Align
import com.rennevio.multiworlds.ecs.component.DisposableComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.resource.CurrentCamera

// Defines a gui element.
// The table of the element isn't in the stage by default.
// Delta is an extra offset added to the element's position
class GuiComp(actor: Actor?, align: Int, private val delta: Vector2 = Vector2(0f, 0f)) : DisposableComp {
    // Gets the parental table of the actor in the gui component
    var table: Table? = null
    private var cell: Cell<out Actor?>? = null
    private var group: Group? = null
    private var originX = 0f
    private var originY = 0f

    init {
        setActor(actor, align)
    }

    // Updates the table so it shows the element in world.
    // Transform is the transform used to transform a position in the world.
    fun update(world: World, group: Group, transform: Matrix3?) {
        // Adds the table to the given group if it wasn't added already
        if (this.group !== group) {
            // The table may sit in only one group, so it leaves the old one first.
            if (this.group != null) table!!.remove()
            this.group = group
            this.group!!.addActor(table)
            // Sizes the table to its actor once it is in the new group.
            table!!.pack()
        }
        // Uses the current camera to move the actor to a certain world coordinate
        var pos = Vector3(0f, 0f, 1f).mul(transform)
        val camera = world.resources[CurrentCamera::class.java] as CurrentCamera
        pos = camera.project(pos)
        // project gives y-up screen coordinates, but unproject expects y-down input coordinates,
        // hence the flip.
        pos.y = Gdx.graphics.height - pos.y
        pos = this.group!!.stage.viewport.unproject(pos)

        // Shifts by the origin fraction of the scaled actor size, e.g. a right-aligned actor 40
        // wide at scale 1 moves 40 left.
        pos.add(delta.x - cell!!.actorWidth * originX * table!!.scaleX, delta.y - cell!!.actorHeight * originY * table!!.scaleY, 0f)
        table!!.setPosition(pos.x, pos.y)
    }

    // Updates the size of the element
    fun pack() {
        table!!.pack()
    }

    // Adds the given actor to a table which will be used as the gui element
    private fun setActor(actor: Actor?, alignment: Int) {
        val table = Table()
        table.align(Align.bottomLeft)
        cell = table.add(actor).align(Align.bottomLeft)
        table.setFillParent(true)
        // 0 keeps the left edge on the point, 1 the right edge, 0.5 the centre; left wins when
        // both bits are set.
        originX = (if (alignment and Align.left != 0) 0 else if (alignment and Align.right != 0) 1 else .5).toFloat()
        originY = (if (alignment and Align.bottom != 0) 0 else if (alignment and Align.top != 0) 1 else .5).toFloat()
        if (this.table != null) {
            this.table!!.remove()
        }
        this.table = table
    }

    // Sets whether the root table is visible
    fun setVisible(visibility: Boolean) {
        if (table != null) table!!.isVisible = visibility
    }

    override fun dispose() {
        if (table != null) table!!.remove()
    }
}
