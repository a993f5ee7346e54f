package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.visibleActors
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.view.SmallPopUpText
import com.rennevio.multiworlds.gui.view.crafting.CraftingView
import com.rennevio.multiworlds.gui.view.item.HotbarView
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.gui.view.item.ItemActor
import com.rennevio.multiworlds.gui.view.item.ItemMenu
import com.rennevio.multiworlds.gui.view.item.PullableInventory
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.data.item.ItemData
import org.junit.jupiter.api.Test

class InventoryTest {
    private val name = "inv${System.nanoTime() % 1000000}"

    private fun soft(what: String, seconds: Long = 5, cond: () -> Boolean) {
        val ok = runCatching { waitUntil(seconds, cond) }.isSuccess
        println("CHECK $what: ${if (ok) "ok" else "FAIL"}")
    }

    private fun key(k: Int) = onGame { Gdx.input.inputProcessor.keyDown(k); Gdx.input.inputProcessor.keyUp(k) }

    private fun press(button: Int = Input.Buttons.LEFT, taps: Int = 1, which: () -> Actor) = onGame {
        val actor = which()
        val at = actor.localToScreenCoordinates(Vector2(actor.width / 2, actor.height / 2))
        repeat(taps) {
            Gdx.input.inputProcessor.touchDown(at.x.toInt(), at.y.toInt(), 0, button)
            Gdx.input.inputProcessor.touchUp(at.x.toInt(), at.y.toInt(), 0, button)
        }
    }

    private fun chat(line: String) {
        onGame { Gdx.input.inputProcessor.keyTyped('\r') }
        GameHarness.type(null, line)
        onGame { Gdx.input.inputProcessor.keyTyped('\r') }
    }

    private fun id(n: String) = ItemData.getID(n)
    private fun count(n: String) = game.player!!.inventory!!.count(Item(id(n)))
    private val hotbar get() = game.player!!.components.firstNotNullOf { it as? HotbarComp }
    private fun slotOf(view: () -> Actor?, n: String): Actor =
        visibleActors().filterIsInstance<ItemActor>().last { it.slot.id == id(n) && it.isDescendantOf(view()!!) }
    private fun inventoryView() = visibleActors().filterIsInstance<InventoryView>().firstOrNull { it.isDescendantOf(visibleActors().first { a -> a is PullableInventory }) }
    private fun hotbarView() = visibleActors().firstOrNull { it is HotbarView }

    @Test
    fun explore() {
        GameHarness.register(name, "secret1")
        GameHarness.joinWorld("invtest")
        println("JOINED ${GameHarness.screen()}")
        key(Keys.E)
        soft("E opens inventory") { visibleActors().any { it is InventoryView } && (visibleActors().first { it is PullableInventory } as PullableInventory).posY > 300 }
        println("posY=" + onGame { (visibleActors().first { it is PullableInventory } as PullableInventory).posY })
        // click pickaxe in inventory
        press() { slotOf({ inventoryView() }, "pickaxe") }
        soft("click puts pickaxe on hotbar") { hotbar.slots.any { it.id == id("pickaxe") } && hotbar.selectedItemId == id("pickaxe") }
        press() { slotOf({ inventoryView() }, "sword") }
        press() { slotOf({ inventoryView() }, "dirt") }
        println("hotbar=" + onGame { hotbar.slots.map { it.id } + " sel=" + hotbar.selectedItemId })
        key(Keys.NUM_1)
        soft("key 1 selects slot 0") { hotbar.selectedItemId == hotbar.slots[0].id }
        key(Keys.NUM_2)
        soft("key 2 selects slot 1") { hotbar.selectedItemId == hotbar.slots[1].id }
        soft("hotbar highlight follows") { (hotbarView() as HotbarView).children.filterIsInstance<ItemActor>()[1].selected }
        onGame { game.assets!!.settings.scroll = true; Gdx.input.inputProcessor.scrolled(0f, -1f) }
        soft("wheel moves selection") { hotbar.selectedItemId == hotbar.slots[2].id }
        press() { slotOf({ hotbarView() }, "pickaxe") }
        soft("click hotbar selects") { hotbar.selectedItemId == id("pickaxe") }
        press(taps = 2) { slotOf({ hotbarView() }, "sword") }
        soft("double click locks") { hotbar.isLocked[1] }
        press(Input.Buttons.MIDDLE) { slotOf({ hotbarView() }, "dirt") }
        soft("middle click clears") { hotbar.slots[2].id == 0.toShort() }
        // tooltip
        onGame {
            val a = slotOf({ inventoryView() }, "torch")
            val at = a.localToScreenCoordinates(Vector2(a.width / 2, a.height / 2))
            Gdx.input.inputProcessor.mouseMoved(at.x.toInt(), at.y.toInt())
        }
        soft("tooltip") { visibleActors().any { it is SmallPopUpText } }
        // clothes
        val hat = id("hat")
        press(taps = 2) { slotOf({ inventoryView() }, "hat") }
        soft("double click wears hat") { game.player!!.clothes.isWearing(hat) }
        press(taps = 2) { slotOf({ inventoryView() }, "hat") }
        soft("double click again takes hat off") { !game.player!!.clothes.isWearing(hat) }
        // item menu
        press(Input.Buttons.RIGHT) { slotOf({ inventoryView() }, "stick") }
        soft("right click menu") { visibleActors().any { it is ItemMenu } }
        GameHarness.click("Info")
        soft("info window") { visibleActors().any { it is com.badlogic.gdx.scenes.scene2d.ui.Label && it.text.toString().contains("stick") } }
        val torches = onGame { count("torch") }
        press(Input.Buttons.RIGHT) { slotOf({ inventoryView() }, "torch") }
        GameHarness.click("Drop")
        soft("drop removes") { count("torch") == 0 }
        println("torches $torches -> ${onGame { count("torch") }}")
        press(Input.Buttons.RIGHT) { slotOf({ inventoryView() }, "coal") }
        GameHarness.click("Destroy")
        soft("destroy removes") { count("coal") == 0 }
        // slots setting
        onGame { game.assets!!.settings.slots = 5 }
        soft("slots setting") { hotbar.slots.size == 5 && (hotbarView() as HotbarView).children.filterIsInstance<ItemActor>().size == 5 }
        onGame { game.assets!!.settings.slots = 9 }
        // crafting
        key(Keys.R); Thread.sleep(600); key(Keys.R)
        soft("R shows crafting") { visibleActors().any { it is CraftingView } }
        // gems and shop
        val gems = onGame { game.player!!.components.firstNotNullOf { it as? GemComp }.amount }
        println("gems $gems")
        GameHarness.clickActor { it is com.badlogic.gdx.scenes.scene2d.ui.Image && it.parent?.parent is com.rennevio.multiworlds.gui.view.AmountOfGemsContainer }
        soft("shop opens") { visibleActors().any { it is com.rennevio.multiworlds.gui.view.shop.ShopView } }
        val t0 = onGame { count("torch") }
        GameHarness.click("Buy")
        soft("buy") { count("torch") == t0 + 1 && game.player!!.components.firstNotNullOf { it as? GemComp }.amount == gems - 10 }
        GameHarness.backToMenu()
    }
}
