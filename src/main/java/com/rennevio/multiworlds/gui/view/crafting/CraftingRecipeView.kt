/*
 * Shows one recipe as a scrollable panel: the product with how many the player holds, then each
 * ingredient with held versus required counts, then a quantity selector and a craft button. The
 * content table is thrown away and rebuilt by update. That happens once on construction, and again
 * from act when an inventory change event names the player's inventory or when the selector's
 * count moves. Crafting is not done here; the button only queues a command.
 */
package com.rennevio.multiworlds.gui.view.crafting

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.CraftCommand
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.event.InventoryChangeEvent
import com.rennevio.multiworlds.gui.view.GuiScrollGroup
import com.rennevio.multiworlds.gui.view.ListItemBox
import com.rennevio.multiworlds.gui.view.ListItemSeparator
import com.rennevio.multiworlds.gui.view.item.ItemSlotActor
import com.rennevio.multiworlds.item.Recipe
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.PlayerProvider

class CraftingRecipeView (private val world: World, private val recipe: Recipe): GuiScrollGroup(Table()) {
    private val events = world.resources[Events::class.java] as Events
    private val assets = world.resources[Assets::class.java] as Assets
    /**
     * Gets or creates the queue for inventory change events and registers a listener on it, so act
     * can see changes raised elsewhere.
     */
    private val inventoryChangeEvents = events.queues.getOrPut(InventoryChangeEvent::class.java) { EventQueue<InventoryChangeEvent>() }.listen() as EventListener<InventoryChangeEvent>
    /**
     * Fails at construction if the player has no inventory. Counts are read from this one object,
     * and events are matched against it by identity.
     */
    private val inventory = PlayerProvider.get().inventory!!
    /**
     * Kept as a field so the same selector, with its count, survives each rebuild; it is re-added
     * to the fresh table every time.
     */
    private val multiplier = NumberBox(assets)
    /**
     * Starts at 1 to match the selector's starting count, so the first frame causes no extra
     * rebuild.
     */
    private var lastMultiplier = 1

    init {
        update()
    }

    override fun act(delta: Float) {
        // Limits act to one rebuild per frame, even if several matching events arrived and the
        // multiplier also changed.
        var updated = false
        for ((inv) in inventoryChangeEvents) {
            if(inv === inventory) {
                if (!updated) {
                    updated = true
                    update()
                }
            }
        }
        // Polled because the selector gives no change callback. For example, pressing the right
        // arrow turns 1 into 10, which differs from lastMultiplier, so the ingredient totals are
        // redrawn.
        if(lastMultiplier != multiplier.count) {
            lastMultiplier = multiplier.count
            if (!updated) {
                update()
            }
        }

        super.act(delta)
    }

    fun update() {
        // Replaces the scroll group's child with a new table; labels are rebuilt rather than
        // edited in place.
        actor = Table()
        val root = actor as Table
        root.top()

        // Header
        val header = Table()
        header.add(ItemSlotActor(assets, recipe.product, "border")).pad(10f).padRight(4f)

        val headerText = Table()
        headerText.add(Label(ItemData[recipe.product.id].name, assets.skin)).growX()
        headerText.row()
        headerText.add(Label("You have ${inventory.count(recipe.product.item)}", assets.skin, "body")).growX()
        header.add(headerText)

        root.add(header).growX()
        root.row()
        root.add(Separator()).growX().pad(2f)
        root.row()
        root.add(Label("Ingredients", assets.skin)).pad(5f)
        root.row()

        val ingredients = Table()
        for (recipeSlot in recipe.ingredients) {
            ingredients.row()
            ingredients.add(ItemSlotActor(assets, recipeSlot, "border")).padLeft(2f).padRight(2f)
            val box = ListItemBox(assets)
            box.add(Label(ItemData[recipeSlot.id].name, assets.skin)).left().pad(2f).growX()
            box.add(ListItemSeparator(assets)).growY().padLeft(3f).padRight(3f)
            val countTable = Table()
            // The required amount scales with the selector: an ingredient of amount 3 at 10x shows
            // 12/30 if the player holds 12.
            val label = Label("${inventory.count(recipeSlot.item)}/${recipeSlot.amount * multiplier.count}", assets.skin)
            // Red marks an ingredient the player cannot cover at the current multiplier.
            if(inventory.count(recipeSlot.item) < recipeSlot.amount * multiplier.count) label.color = Color(1f, 0.2f, 0.2f, 1f)
            countTable.add(label).expand().right()
            box.add(countTable).prefWidth(35f).pad(2f)
            ingredients.add(box).padLeft(2f).padRight(2f).growX()
        }

        root.add(ingredients).growX()
        root.row()

        val controls = Table()
        controls.add(multiplier).pad(2f).padBottom(3f)
        val craftButton = Button(assets.skin)
        craftButton.add(Label("Craft", assets.skin)).padLeft(5f)
        craftButton.add(Image(assets.getSprite("craftingIcon"))).padRight(3f).padLeft(3f)
        craftButton.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Reads the multiplier at click time, so the queued command uses whatever the
                // selector shows at that moment.
                CommandQueue.add(CraftCommand(world, recipe, multiplier.count))
            }
        })
        controls.add(craftButton).pad(2f).padRight(10f)

        root.add(controls).right()
    }
}
