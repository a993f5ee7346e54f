/*
 * Frames one or more actors in a nine-patch box and, when there are several, adds a Tabs bar above
 * them. The addTab calls fill the content and icons lists side by side, one index per tab. build
 * must come after them; it lays out the box and returns the cell holding it. setTab forwards to
 * the tabs only once build has created them.
 */
package com.rennevio.multiworlds.gui.view

import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Stack
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.rennevio.multiworlds.gui.view.item.Tabs
import com.rennevio.multiworlds.util.manager.SpriteManager

open class GuiContainer : Table() {

    /**
     * content and icons always have equal length, since both addTab overloads append to each.
     */
    private val content = ArrayList<Actor>()
    private val icons = ArrayList<TextureRegion?>()
    var transparent = false

    private var tabs: Tabs? = null

    /**
     * Adds an actor as a new tab without an icon.
     */
    fun addTab(actor: Actor): GuiContainer {
        content.add(actor)
        icons.add(null)
        return this
    }

    /**
     * Same as above but with an icon as well.
     */
    fun addTab(actor: Actor, icon: TextureRegion?): GuiContainer {
        content.add(actor)
        icons.add(icon)
        return this
    }


    /**
     * Applies layout and returns the significant cell of the new Table.
     */
    fun build(): Cell<Table> {

        val contentTable = Table()

        val ninePatch: NinePatch =
                if (transparent)
                    NinePatch(SpriteManager.instance.getSprite("smallGuiBox"), 6, 5, 6, 5)
                else
                    NinePatch(SpriteManager.instance.getSprite("inventoryBox"), 9, 9, 9, 9)


        contentTable.background = NinePatchDrawable(ninePatch)

        // a single content needs no tabs
        if (content.size == 1) {
            for (actor in content) {
                contentTable.apply {
                    // The negative pad pulls the actor 1 or 3 pixels over the frame's edge; tabs
                    // stays null on this path, so setTab does nothing.
                    add(actor).grow().pad(if (transparent) -1f else -3f)
                }
            }
            return add(contentTable).grow()
        }

        // Reached with any content count other than one, including zero.
        tabs = Tabs(content, icons)

        add(tabs)
        val stack = Stack()
        for (actor in content) {
            stack.add(actor)
        }
        contentTable.apply {
            add(stack).grow().pad(-3f)
        }

        val cell = add(contentTable).grow()

        // Brought to the front so the tabs draw over the content box, which was added after them.
        tabs?.toFront()

        return cell
    }

    fun setTab(tab: Int) {
        tabs?.setTab(tab)
    }
}
