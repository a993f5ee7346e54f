/*
 * Exercises the in-game HUD and windows, such as the hotbar, inventory, crafting, shop and
 * server-built windows, plus the effects of server chat commands. Each test registers a fresh
 * account and joins its own world. It then feeds keys, clicks, drags and wheel turns to the game's
 * input processor on the render thread. Outcomes are checked with expect, which records a missed
 * step in fails and carries on. done logs out before asserting that fails is empty, so one run
 * lists every missed step and still leaves the main menu for the next test. Later steps rely on
 * the state earlier ones left, such as which hotbar slot holds what and whether the inventory is
 * pulled open.
 */
package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Buttons
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.rennevio.multiworlds.GameHarness.chatHas
import com.rennevio.multiworlds.GameHarness.click
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.visibleActors
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.constants.MessageID.MSG_UI_INVENTORY
import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.gui.view.AmountOfGemsContainer
import com.rennevio.multiworlds.gui.view.AnimatedNumber
import com.rennevio.multiworlds.gui.view.SmallPopUpText
import com.rennevio.multiworlds.gui.view.crafting.CraftingView
import com.rennevio.multiworlds.gui.view.crafting.NumberBox
import com.rennevio.multiworlds.gui.view.crafting.RecipeList
import com.rennevio.multiworlds.gui.view.item.HotbarView
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.gui.view.item.ItemActor
import com.rennevio.multiworlds.gui.view.item.ItemMenu
import com.rennevio.multiworlds.gui.view.item.PullableInventory
import com.rennevio.multiworlds.gui.view.item.Tabs
import com.rennevio.multiworlds.gui.view.shop.ShopView
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.event.Events
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

/** The in-game windows and HUD against the stand-in: hotbar, inventory, crafting, shop, server windows. */
class InventoryTest {
    /**
     * JUnit makes a new instance per test by default, so each test registers a different account;
     * the server-windows test logs in again with this same name.
     */
    private val name = "inv${System.nanoTime() % 1000000}"
    /**
     * Descriptions of the steps that timed out, in the order they were checked.
     */
    private val fails = ArrayList<String>()

    /** Waits for the condition (run on the game thread); a miss is noted and the test goes on. */
    private fun expect(what: String, cond: () -> Boolean) {
        // On timeout waitUntil throws from its check, and runCatching turns that into a recorded
        // miss after ten seconds. Exceptions inside cond, such as a first() with no match, only
        // make that poll false.
        if (runCatching { waitUntil(10, cond) }.isFailure) fails += what
    }

    /**
     * Both down and up are sent, so a handler on either event sees one full press.
     */
    private fun key(k: Int) = onGame { Gdx.input.inputProcessor.keyDown(k); Gdx.input.inputProcessor.keyUp(k) }

    /**
     * The actor's centre in screen coordinates, with y growing downward as touchDown expects.
     */
    private fun at(a: Actor) = a.localToScreenCoordinates(Vector2(a.width / 2, a.height / 2))

    /** Presses a mouse button on the actor, taps times in a row (2: a double click). */
    private fun press(button: Int = Buttons.LEFT, taps: Int = 1, which: () -> Actor) = onGame {
        // The actor is looked up once, so every tap lands on the same point.
        val p = at(which())
        // With taps = 2 both presses arrive in the same frame, well inside scene2d's tap interval,
        // so a click listener counts them as a double click.
        repeat(taps) {
            Gdx.input.inputProcessor.touchDown(p.x.toInt(), p.y.toInt(), 0, button)
            Gdx.input.inputProcessor.touchUp(p.x.toInt(), p.y.toInt(), 0, button)
        }
    }

    /**
     * The pointer position decides which actor shows a hover popup and which one takes a later
     * wheel turn.
     */
    private fun hover(p: () -> Vector2) = onGame { p().let { Gdx.input.inputProcessor.mouseMoved(it.x.toInt(), it.y.toInt()) } }

    /** Enter opens the chat field, the line is typed, Enter sends it. */
    private fun chat(line: String) {
        onGame { Gdx.input.inputProcessor.keyTyped('\r') }
        // type(null, ...) picks the last visible text field without a hint, which here is expected
        // to be the chat input Enter just opened.
        GameHarness.type(null, line)
        onGame { Gdx.input.inputProcessor.keyTyped('\r') }
    }

    // These run on the game thread (inside onGame or a condition).
    private fun id(n: String) = ItemData.getID(n)
    /**
     * Like the helpers below, this reads live game objects and must run on the render thread; a
     * missing player or inventory throws.
     */
    private fun count(n: String) = game.player!!.inventory!!.count(Item(id(n)))
    /**
     * Searched again on each read, so it always reflects the player's current component;
     * firstNotNullOf throws if there is none.
     */
    private val hotbar get() = game.player!!.components.firstNotNullOf { it as? HotbarComp }
    private val gems get() = game.player!!.components.firstNotNullOf { it as? GemComp }.amount
    /**
     * The cast throws off the game screen; null means no window is open.
     */
    private fun gui() = (game.screen as GameScreen).currentGui
    private fun pullable() = visibleActors().first { it is PullableInventory } as PullableInventory
    private fun inventoryView() = visibleActors().first { it is InventoryView && it.isDescendantOf(pullable()) }
    private fun hotbarView() = visibleActors().first { it is HotbarView } as HotbarView
    /**
     * The item may show in more than one view, so the match is limited to descendants of the given
     * container and the last one wins.
     */
    private fun slot(n: String, inside: () -> Actor) = visibleActors().last { it is ItemActor && it.slot.id == id(n) && it.isDescendantOf(inside()) }
    /**
     * This is a substring match: labels("1/1") also counts a "1/10" label.
     */
    private fun labels(text: String) = visibleActors().filter { it is Label && text in it.text.toString() }
    /**
     * gui()!! throws when no window is open, which inside expect just fails that poll.
     */
    private fun inGui(k: Class<*>) = visibleActors().filter { k.isInstance(it) && it.isDescendantOf(gui()!!) }

    private fun enter(world: String) {
        GameHarness.register(name, "secret1")
        // register does not wait for world selection; joinWorld waits for it and for the world
        // form's field.
        GameHarness.joinWorld(world)
    }

    private fun done() {
        // Logging out comes before the assertion, so a failing test still leaves the main menu
        // behind.
        GameHarness.backToMenu()
        assertEquals(emptyList<String>(), fails)
    }

    @Test
    fun `hotbar and inventory`() {
        enter("invtest")
        key(Keys.E)
        // posY 350 is the pulled-open height and 90 the closed one, as these checks use them.
        expect("E opens the inventory tab") { pullable().posY == 350f && inventoryView().isVisible }
        key(Keys.R)
        expect("R closes it") { pullable().posY == 90f }
        key(Keys.R)
        expect("R opens the crafting tab") { pullable().posY == 350f && visibleActors().any { it is CraftingView } }
        // The first child of Tabs is clicked to leave the crafting tab.
        press { (visibleActors().first { it is Tabs } as Tabs).children.first() }
        expect("a tab click switches tabs") { visibleActors().none { it is CraftingView } }
        // The clicks fill hotbar slots in click order, and each one selects its item, so dirt,
        // clicked last, ends up selected.
        for (n in listOf("pickaxe", "sword", "dirt")) press { slot(n) { inventoryView() } }
        expect("a click puts the item on the hotbar and selects it") {
            hotbar.slots.take(3).map { it.id } == listOf(id("pickaxe"), id("sword"), id("dirt")) && hotbar.selectedItemId == id("dirt")
        }
        // NUM_2 selects the second slot, index 1, which holds the sword after the clicks above.
        key(Keys.NUM_2)
        expect("number keys select") { hotbar.selectedItemId == id("sword") && hotbarView().children.filterIsInstance<ItemActor>()[1].selected }
        hover { at(slot("torch") { inventoryView() }) }
        expect("hovering shows the item's name") { visibleActors().any { it is SmallPopUpText } && labels("torch").isNotEmpty() }
        key(Keys.E)
        expect("E closes the inventory") { pullable().posY == 90f }
        // The wheel only changes the slot with the scroll setting on. The pointer is moved over
        // the middle of the window first so the wheel is not taken by a HUD actor.
        onGame { game.assets!!.settings.scroll = true }
        hover { Vector2(640f, 360f) }
        Thread.sleep(200)
        // From the sword at index 1, a wheel amount of -1 is expected to select dirt at index 2.
        onGame { Gdx.input.inputProcessor.scrolled(0f, -1f) }
        expect("the wheel selects the next slot") { hotbar.selectedItemId == id("dirt") }
        press { slot("pickaxe") { hotbarView() } }
        expect("a click on the hotbar selects") { hotbar.selectedItemId == id("pickaxe") }
        press(taps = 2) { slot("sword") { hotbarView() } }
        // The sword's slot is index 1, so its lock flag is isLocked[1].
        expect("a double click locks") { hotbar.isLocked[1] }
        press(Buttons.MIDDLE) { slot("dirt") { hotbarView() } }
        // Id 0 marks the cleared slot as empty.
        expect("a middle click clears") { hotbar.slots[2].id == 0.toShort() }
        onGame {
            // The puller is the image whose grandparent is the pullable panel. Dragging 100 pixels
            // toward the top of the screen (smaller y) should lift the closed panel from 90 to
            // 140.
            val p = at(visibleActors().first { it is Image && it.parent.parent === pullable() })
            Gdx.input.inputProcessor.touchDown(p.x.toInt(), p.y.toInt(), 0, Buttons.LEFT)
            Gdx.input.inputProcessor.touchDragged(p.x.toInt(), p.y.toInt() - 100, 0)
            Gdx.input.inputProcessor.touchUp(p.x.toInt(), p.y.toInt() - 100, 0, Buttons.LEFT)
        }
        expect("the puller drags the inventory up") { pullable().posY == 140f }
        // Settings are changed on the live object; the hotbar component and its view are expected
        // to follow on their own.
        onGame { game.assets!!.settings.slots = 5 }
        expect("the slot count follows the setting") { hotbar.slots.size == 5 && hotbarView().children.filterIsInstance<ItemActor>().size == 5 }
        // Settings live in the one shared window, so they are put back for later tests.
        onGame { game.assets!!.settings.slots = 9; game.assets!!.settings.scroll = false }
        onGame {
            // a full inventory keeps its stacks: a new one that sorts first finds no room
            val full = Inventory(Events(), 1).apply { addItem(Item(id("coal")), 3) }
            // The one slot is taken by coal, so both sticks are left over and 2 is returned.
            assertEquals(2, full.addItem(Item(id("stick")), 2))
            assertEquals(3, full.count(Item(id("coal"))))
            // a move keeps in the source what the target has no room for
            val source = Inventory(Events(), 1).apply { addItem(Item(id("gem key")), 4) }
            // The full target takes none of the keys, so transport reports false and all 4 stay in
            // the source.
            assertFalse(Inventory.transport(source, full, Item(id("gem key")), 4))
            assertEquals(4, source.count(Item(id("gem key"))))
        }
        done()
    }

    @Test
    fun `clothes and the item menu`() {
        enter("invclothes")
        key(Keys.E)
        expect("inventory open") { pullable().posY == 350f }
        press(taps = 2) { slot("hat") { inventoryView() } }
        expect("a double click wears clothes") { game.player!!.clothes.isWearing(id("hat")) }
        // The pause keeps the next two taps from counting as taps three and four of the same click
        // sequence.
        Thread.sleep(500)
        press(taps = 2) { slot("hat") { inventoryView() } }
        expect("and takes them off") { !game.player!!.clothes.isWearing(id("hat")) }
        press(Buttons.RIGHT) { slot("stick") { inventoryView() } }
        expect("a right click opens the item menu") { visibleActors().any { it is ItemMenu } }
        // Menu entries are clicked by their literal text, not by a localization key.
        click("Info")
        expect("Info shows the item's window") { gui() != null && labels("You have 1").isNotEmpty() }
        click("Close")
        // An open window slides the inventory down; it comes back once the window goes.
        expect("the inventory comes back") { pullable().posY == 350f }
        press(Buttons.RIGHT) { slot("dirt") { inventoryView() } }
        click("Drop")
        // Drop removes the whole stack, not just one.
        expect("Drop takes the stack and the wait closes") { count("dirt") == 0 && gui() == null && pullable().posY == 350f }
        press(Buttons.RIGHT) { slot("coal") { inventoryView() } }
        click("Destroy")
        expect("Destroy takes it") { count("coal") == 0 && gui() == null }
        done()
    }

    @Test
    fun crafting() {
        enter("invcraft")
        key(Keys.R)
        // Two have/need labels read "1/1" at the 1x multiplier.
        expect("the first recipe with its ingredient counts") { pullable().posY == 350f && labels("1/1").size == 2 && labels("torch").isNotEmpty() }
        // The last image in the NumberBox raises the multiplier and the first lowers it, so the
        // needs change from /1 to /10.
        press { visibleActors().last { it is Image && it.parent is NumberBox } }
        expect("the multiplier box") { labels("10x").isNotEmpty() && labels("1/10").size == 2 }
        press { visibleActors().first { it is Image && it.parent is NumberBox } }
        expect("back to 1x") { labels("1x").isNotEmpty() }
        // The count is read before crafting so the check below can compare against it.
        val torches = onGame { count("torch") }
        click("Craft")
        // One craft gives 4 torches, uses up the only stick and leaves both counters at "0/1".
        expect("Craft makes the product from the ingredients") { count("torch") == torches + 4 && count("stick") == 0 && labels("0/1").size == 2 }
        // After half a second any correction from the server would have arrived, so an unchanged
        // count means the server agrees.
        Thread.sleep(500)
        expect("and the server agrees") { count("torch") == torches + 4 }
        // The last item in the recipe list is clicked to switch recipes; the chest's ingredients
        // show "/5".
        press { visibleActors().filterIsInstance<ItemActor>().last { it.isDescendantOf(visibleActors().first { a -> a is RecipeList }) } }
        expect("the recipe list switches recipes") { labels("chest").isNotEmpty() && labels("/5").isNotEmpty() }
        chat("/recipe")
        expect("an unlocked recipe joins the list") {
            // The unlock must reach both the player's recipe set and the list's children, 4 in
            // each.
            game.player!!.unlockedRecipes.unlocked.size == 4 && ((visibleActors().first { it is RecipeList } as RecipeList).actor as com.badlogic.gdx.scenes.scene2d.Group).children.size == 4
        }
        done()
    }

    @Test
    fun `gems and the shop`() {
        enter("invshop")
        val start = onGame { gems }
        chat("/gems 25")
        expect("ADD_MANA counts the gems up") {
            // The AnimatedNumber has one label per piece of text, so joining them gives the full
            // amount once the count-up ends, e.g. start 0 gives "25".
            gems == start + 25 && (visibleActors().first { it is AnimatedNumber } as AnimatedNumber).children.joinToString("") { (it as Label).text } == "${start + 25}"
        }
        press { visibleActors().first { it is Image && it.isDescendantOf(visibleActors().first { a -> a is AmountOfGemsContainer }) } }
        expect("the gem icon opens the shop") { gui() is ShopView }
        val torches = onGame { count("torch") }
        press { visibleActors().first { it is TextButton && it.text.toString() == "Buy" } }
        // From start + 25 down to start + 15, so the torch costs 10 gems.
        expect("Buy takes the gems and the item arrives") { gems == start + 15 && count("torch") == torches + 1 }
        done()
    }

    @Test
    fun `server windows`() {
        enter("invwin")
        // Logging in again after joining is what lists this world on the world selection.
        GameHarness.backToMenu()
        GameHarness.logIn(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen && labels("INVWIN").isNotEmpty() }
        onGame { // earlier tests' worlds may push the row out of view: scroll to it as a user would
            val row = labels("INVWIN (0)").first()
            val pane = row.firstAscendant(ScrollPane::class.java)
            // The row's place inside the pane's content, which scrollTo needs. updateVisualScroll
            // applies the scroll at once instead of over later frames.
            val at = row.localToActorCoordinates(pane.actor, Vector2())
            pane.scrollTo(at.x, at.y, row.width, row.height)
            pane.updateVisualScroll()
        }
        click("INVWIN (0)")
        expect("a group button on the world selection sends its number and closes") { game.screen is GameScreen }
        // /ui asks the server to open its test window.
        chat("/ui")
        expect("every element type") {
            listOf(Label::class, TextField::class, CheckBox::class, InventoryView::class, CraftingView::class, ScrollPane::class,
                ProgressBar::class, TextButton::class, Image::class, ItemActor::class).all { inGui(it.java).isNotEmpty() } &&
                inGui(Button::class.java).any { (it as Button).style == game.assets!!.skin.get("group", Button.ButtonStyle::class.java) }
        }
        // an update for an inventory the window lacks is dropped
        GameHarness.receive(MSG_UI_INVENTORY) { writeByte(0); writeShort(7); writeShort(id("stick").toInt()); writeByte(1) }
        // The click targets the window's inventory view named "inventory0", not the player's.
        press { slot("stick") { visibleActors().first { it.name == "inventory0" } } }
        expect("an item click sends UI_INVENTORY and the answer updates the window") {
            // The answer reports 2 taken and leaves the window's stick count at 0.
            chatHas("Inventory 0: took 2 of item ${id("stick")}") && (visibleActors().first { it.name == "inventory0" } as InventoryView).inventory.count(Item(id("stick"))) == 0
        }
        // One and a half seconds lets any second answer reach the chat before the check.
        Thread.sleep(1500)
        expect("one click sends once") { !chatHas("Inventory 0: took 1") }
        // With the server window open, the hint-less field is the window's form field.
        GameHarness.type(null, "hello")
        press { inGui(CheckBox::class.java).first() }
        click("Send")
        // The message holds the button number, the typed text and the ticked box.
        expect("a button sends its number and the form, and closes") { chatHas("Button 1: hello, ticked 1") && gui() == null }
        chat("/ui")
        // A plain waitUntil is used here: if the window does not reopen, the test stops.
        waitUntil { labels("A group button").isNotEmpty() }
        click("A group button")
        expect("a group button too") { chatHas("Button 0: typed, ticked 0") && gui() == null }
        done()
    }

    @Test
    fun `what the server starts`() {
        enter("invserver")
        val torches = onGame { count("torch") }
        chat("/item torch 3")
        // +3 and then -2 leave one torch above the starting count.
        expect("ADD_ITEM") { count("torch") == torches + 3 }
        chat("/removeitem torch 2")
        expect("REMOVE_ITEM") { count("torch") == torches + 1 }
        chat("/slots 80")
        key(Keys.E)
        // 80 slots must exist in the inventory and as item actors in its open view.
        expect("INCREASE_INVENTORY") { game.player!!.inventory!!.size() == 80 && visibleActors().count { it is ItemActor && it.isDescendantOf(inventoryView()) } == 80 }
        // Effect 0 in the command maps to the first declared StatusEffectId.
        fun effect() = game.player!!.components.firstNotNullOf { it as? StatusEffects }.has(StatusEffectId.values()[0])
        chat("/effect 0")
        expect("ADD_STATUS_EFFECT") { effect() }
        chat("/uneffect 0")
        expect("REMOVE_STATUS_EFFECT") { !effect() }
        chat("/tp 5 6")
        // Block x 5 times 16 pixels per block gives x = 80.
        expect("TELEPORT") { game.player!!.components.firstNotNullOf { it as? TransformComp }.position.x == 80f }
        // These three commands are only sent; nothing checks them.
        chat("/sound 0"); chat("/particle 0"); chat("/emote 1")
        chat("/say hello all")
        expect("SERVER_CHAT") { chatHas("hello all") }
        chat("/popup pop")
        expect("POP_UP") { chatHas("pop") }
        // The reward mark sits by the options button, the quest mark by the quest button.
        fun marks() = visibleActors().first { it.name == "questButton" }.parent.children.filterIsInstance<Image>().map { it.isVisible }
        expect("a new account has a reward and a quest marked") { marks() == listOf(true, true) }
        press { visibleActors().first { it.name == "questButton" } }
        expect("the quest button opens the quests and clears its mark") { inGui(ProgressBar::class.java).isNotEmpty() && marks() == listOf(true, false) }
        // The window is closed by clearing currentGui directly, not through a button.
        onGame { (game.screen as GameScreen).currentGui = null }
        // Counts before claiming, for the reward check.
        val (gemsBefore, torchesBefore) = onGame { gems to count("torch") }
        press { visibleActors().first { it.name == "optionsButton" } }
        expect("the options button claims the reward and clears its mark") {
            // The reward must add 25 gems and 5 torches.
            labels("A reward for you").isNotEmpty() && marks() == listOf(false, false) && gems == gemsBefore + 25 && count("torch") == torchesBefore + 5
        }
        onGame { (game.screen as GameScreen).currentGui = null }
        chat("/quest")
        chat("/reward")
        // Both commands must set both marks again after they were cleared.
        expect("NEW_QUEST and REWARD mark the buttons") { marks() == listOf(true, true) }
        done()
    }
}
