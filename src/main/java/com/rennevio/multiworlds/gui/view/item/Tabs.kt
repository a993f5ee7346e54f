package com.rennevio.multiworlds.gui.view.item

import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup
import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.rennevio.multiworlds.util.manager.SpriteManager

/**
 * A set of tabs used to organize content within a table.
 * @param content List of Actors that have a tab
 * @param iconRegions Optional icon for each tab button
 */
@Suppress("JoinDeclarationAndAssignment")
class Tabs(private val content: ArrayList<Actor>, iconRegions: ArrayList<TextureRegion?>) : Table() {

    // Number of tabs
    private val tabCount = content.size

    // The list of buttons corresponding to the content passed in the constructor
    private val buttons = ArrayList<Button>()

    // The icon cells inside the buttons, null where a tab has no icon
    private val icons = ArrayList<Cell<Image>?>()

    // ******************************************************
    // ********************* TABS VIEW **********************
    // ******************************************************

    init {
        val spriteManager = SpriteManager.instance

        val tab = TextureRegionDrawable(spriteManager.getSprite("tab"))
        val selectedTab = TextureRegionDrawable(spriteManager.getSprite("selectedTab"))

        tab.setMinSize(tab.minWidth, tab.minHeight)
        selectedTab.setMinSize(selectedTab.minWidth, selectedTab.minHeight)

        // *************************************************
        // ************** TAB HEADERS GUI ******************
        // *************************************************

        for (i in 0 until tabCount) {
            // Up and down both use the plain tab drawable, so only the checked state shows the
            // selected look.
            val button = Button(tab, tab, selectedTab)
            // iconRegions must have at least tabCount entries. A null still adds a null to icons so
            // that icons, buttons and content share the same index.
            if (iconRegions[i] != null) {
                val cell = button.add(Image(iconRegions[i])).apply { size(16f, 17f) }
                icons.add(cell)
            } else
                icons.add(null)
            buttons.add(button)
        }

        // Shows only the content of the checked tab when a tab button changes
        val changeListener = object : ChangeListener() {
            // Any checked-state change resyncs every tab, so one event updates both the newly
            // checked tab and the one the group unchecked.
            override fun changed(event: ChangeEvent, actor: Actor) {
                for (i in 0 until tabCount) {
                    content[i].isVisible = buttons[i].isChecked

                    // Icon inside the tab button
                    icons[i]?.let {
                        // Shift the icon of the checked tab and relayout its button
                        it.padRight(if (!buttons[i].isChecked) 0f else -3f)
                        // Padding changes only show after the button lays out again.
                        buttons[i].invalidate()
                    }
                }
            }
        }

        // Tabs Button Group
        val tabs = ButtonGroup<Button>().apply {
            // Exactly one tab is checked at all times. With a minimum of 1, the group checks the
            // first button it receives.
            setMinCheckCount(1)
            setMaxCheckCount(1)
        }

        // Stack the tab buttons, one per row
        for (button in buttons) {

            // Starting a new row for each button stacks the tabs vertically.
            row()
            // The negative right pad lets each tab overlap its right neighbour by 6 pixels.
            add(button).padRight(-6f).padBottom(1f)

            // Add the listener for when a tab is selected/toggled
            button.addListener(changeListener)

            // The listener is attached first, so the group auto-checking the first button fires it
            // and hides the other content.
            tabs.add(button)
        }
    }

    /**
     * Changes which tab is selected
     * @param index Tab to be checked
     */
    fun setTab(index: Int) {
        // Checking through the group unchecks the previous tab. An index outside 0 until tabCount
        // throws.
        buttons[index].isChecked = true
        // Resync directly, because no change event fires if the tab was already checked.
        for (i in 0 until tabCount) {
            content[i].isVisible = buttons[i].isChecked

            // Icon inside the tab button
            icons[i]?.let {
                // Shift the icon of the checked tab and relayout its button
                it.padRight(if (!buttons[i].isChecked) 0f else -3f)
                buttons[i].invalidate()
            }
        }
    }
}
