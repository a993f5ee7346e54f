package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input.Keys
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.rennevio.multiworlds.GameHarness.Bot
import com.rennevio.multiworlds.GameHarness.chatHas
import com.rennevio.multiworlds.GameHarness.click
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.text
import com.rennevio.multiworlds.GameHarness.visibleActors
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.constants.MessageID.*
import com.rennevio.multiworlds.constants.StatusEffectId
import com.rennevio.multiworlds.data.item.ClothingGroup
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.collision.DeathCollisionEffect
import com.rennevio.multiworlds.data.item.collision.FireCollisionEffect
import com.rennevio.multiworlds.ecs.component.physics.InterpolationComp
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.ecs.component.rendering.AnimationComp
import com.rennevio.multiworlds.ecs.component.rendering.GuiComp
import com.rennevio.multiworlds.ecs.component.rendering.ShaderComp
import com.rennevio.multiworlds.ecs.system.ActiveCamera
import com.rennevio.multiworlds.entity.EntityIdComp
import com.rennevio.multiworlds.entity.player.HealthBar
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.entity.player.PhysicsStateComp
import com.rennevio.multiworlds.entity.player.PlayerDamageComp
import com.rennevio.multiworlds.entity.player.StatusEffects
import com.rennevio.multiworlds.entity.player.chat.ChatBubble
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.screens.OptionsScreen
import com.rennevio.multiworlds.gui.screens.StartupScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.gui.view.DisconnectPopUp
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.gui.view.item.ItemActor
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.resource.PlayerList
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.Foreground
import java.awt.Color
import java.awt.Robot
import java.awt.event.KeyEvent.VK_D
import java.awt.event.KeyEvent.VK_SPACE
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The game screen with a world joined, against the stand-in server. */
class GameScreenTest {
    private val name = "gs${System.nanoTime() % 1000000}"

    private fun enter(world: String) {
        GameHarness.register(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.joinWorld(world)
    }

    private fun player() = game.player!!
    private fun world() = game.world!!
    private fun pos() = player().position
    private fun health() = player().comp<HealthComp>().currentHealth

    /** Opens the chat with Enter, types the line and sends it with Enter, as a user does. */
    private fun say(line: String) = onGame {
        val input = Gdx.input.inputProcessor
        input.keyTyped('\r')
        line.forEach { input.keyTyped(it) }
        input.keyTyped('\r')
    }

    /** Opens the inventory with E, clicks the item to hold it, and closes the inventory. */
    private fun select(item: String) {
        fun slot(it: Actor) = it is ItemActor && it.slot.id == ItemData.getID(item) && visibleActors().any { v -> v is InventoryView && it.isDescendantOf(v) }
        onGame { Gdx.input.inputProcessor.keyDown(Keys.E) }
        waitUntil { visibleActors().any { slot(it) } }
        Thread.sleep(800)
        GameHarness.clickActor { slot(it) }
        onGame { Gdx.input.inputProcessor.keyDown(Keys.E) }
        waitUntil { player().comp<HotbarComp>().selectedItemId == ItemData.getID(item) }
    }

    /** Presses real keys and reads real pixels on the window's display. */
    private val robot by lazy { Robot().apply { mouseMove(640, 200) } }

    private fun hold(key: Int, millis: Long) {
        robot.keyPress(key)
        Thread.sleep(millis)
        robot.keyRelease(key)
    }

    @Test
    fun `the world, its lighting, outlines, background, HUD and name tags draw through the camera`() {
        enter("drawing")
        onGame {
            val camera = world().resource<CurrentCamera>()
            assertEquals(Gdx.graphics.width.toFloat(), camera.viewportWidth)
            assertEquals(0.5f, camera.zoom)
            // Clamped: the spawn is near the world's left edge, so the view starts at x = 0.
            assertEquals(Gdx.graphics.width * 0.25f, camera.position.x)
        }
        // The name tag sits on the stage above the player's head, at the player's screen position.
        val (tag, head) = onGame {
            val label = visibleActors().filterIsInstance<Label>().first { it.text.toString() == name }
            val camera = world().resource<CurrentCamera>()
            val top = camera.project(Vector3(player().center.x, player().position.y + 54f, 0f))
            label.localToScreenCoordinates(Vector2(label.width / 2, 0f)) to top
        }
        assertEquals(head.x, tag.x, 12f)
        assertTrue(Gdx.graphics.height - tag.y > head.y, "the tag is above the head")
        // The world is drawn lit where the camera shows it: the player in its skin colour, and the
        // ground darker the deeper it lies.
        val body = onGame { player().position.add(9f, 30f) }
        assertColor(Color(255, 220, 190), pixelAt(body.x, body.y))
        val (top, deep) = onGame {
            val fg = world().resource<Foreground>()
            val ground = player().position.y.toInt() / 16
            val x = (10 until 40).first { x -> listOf(1, 10).all { fg.getBlock(x, ground - it).type.name == "dirt" } }
            Vector2(x * 16 + 8f, (ground - 1) * 16 + 8f) to Vector2(x * 16 + 8f, (ground - 10) * 16 + 8f)
        }
        assertTrue(pixelAt(deep.x, deep.y).run { red + green + blue } + 60 < pixelAt(top.x, top.y).run { red + green + blue }, "darker deep down")

        // The HUD is drawn over the world: the options button stands out from the sky beside it.
        val button = onGame { visibleActors().first { it.name == "optionsButton" }.run { localToScreenCoordinates(Vector2(width / 2, height / 2)) } }
        assertTrue(robot.getPixelColor(button.x.toInt(), button.y.toInt()).rgb != robot.getPixelColor(button.x.toInt() - 60, button.y.toInt()).rgb, "HUD drawn")

        // With the hand held, usable blocks get a light outline through the outline shader.
        val edge = onGame {
            val fg = world().resource<Foreground>()
            Vector2((0 until fg.width).first { fg.getBlock(it, player().position.y.toInt() / 16).canUse } * 16 - 0.5f, body.y)
        }
        val before = pixelAt(edge.x, edge.y)
        select("hand")
        Thread.sleep(300)
        assertTrue(pixelAt(edge.x, edge.y).red > before.red + 60, "outlined")
        GameHarness.backToMenu()
    }

    /** The colour on screen at a world point, as the display shows it. */
    private fun pixelAt(x: Float, y: Float): Color {
        val at = onGame { world().resource<CurrentCamera>().project(Vector3(x, y, 0f)) }
        return robot.getPixelColor(at.x.toInt(), Gdx.graphics.height - 1 - at.y.toInt())
    }

    private fun assertColor(expected: Color, actual: Color) =
        assertTrue(maxOf(Math.abs(expected.red - actual.red), Math.abs(expected.green - actual.green), Math.abs(expected.blue - actual.blue)) < 30, "$actual is not $expected")

    @Test
    fun `walking, jumping and the double jump send POS each tick, and the camera follows smoothly or locked`() {
        enter("moving")
        val bot = Bot("${name}b", "moving")
        val start = onGame { pos() }
        hold(VK_D, 700)
        Thread.sleep(400)
        val walked = onGame { pos() }
        assertTrue(walked.x > start.x + 60, "walked right")
        // The accepts left the player where it walked, and the other client saw it stop there.
        waitUntil { bot.positions[LoginMessage.playerID]?.first == walked.x }
        assertEquals(walked, onGame { pos() })
        waitUntil { camera().x == walked.x + 13 }

        robot.keyPress(VK_SPACE)
        waitUntil { pos().y > walked.y + 30 }
        robot.keyRelease(VK_SPACE)
        waitUntil { Math.abs(pos().y - walked.y) < 0.5f }
        say("/effect 0")
        waitUntil { player().comp<StatusEffects>().has(StatusEffectId.DOUBLE_JUMP) }
        hold(VK_SPACE, 150)
        Thread.sleep(100)
        robot.keyPress(VK_SPACE)
        waitUntil { player().comp<PhysicsStateComp>().airJumps == 1 }
        robot.keyRelease(VK_SPACE)

        // Smooth: the camera trails the walking player; locked: it is on the player every tick.
        robot.keyPress(VK_D)
        waitUntil { camera().x < player().position.x + 13 - 10 }
        onGame { game.assets!!.settings.smoothCamera = false }
        Thread.sleep(100)
        onGame { assertEquals(player().position.x + 13, camera().x, 0.01f) }
        robot.keyRelease(VK_D)
        onGame { game.assets!!.settings.smoothCamera = true }
        bot.close()
        GameHarness.backToMenu()
    }

    private fun camera() = world().resource<ActiveCamera>().camera!!.comp<TransformComp>()

    @Test
    fun `another player joins, moves smoothly, dresses, chats and leaves, and chat shows bubbles and indicators`() {
        enter("company")
        val bot = Bot("${name}b", "company")
        waitUntil { world().resource<PlayerList>().map.values.any { it.username == bot.name } }
        val other = onGame { world().resource<PlayerList>().map.values.first { it.username == bot.name } }
        assertTrue(onGame { visibleActors().any { it is Label && it.text.toString() == bot.name } }, "name tag")

        val target = onGame { other.position.add(80f, 0f) }
        bot.send(MSG_POS) { writeFloat(target.x); writeFloat(target.y); writeInt(0); writeInt(8) }
        // The view state applies at once; the position is a target the player is moved to.
        waitUntil { other.view.model.chatIndicator && !other.view.model.facingRight }
        assertEquals(target, onGame { other.comp<InterpolationComp>().position })
        waitUntil { other.position.dst(target) < 1f }

        bot.send(MSG_SWITCH_CLOTHING) { writeShort(ItemData.getID("hat").toInt()) }
        bot.send(MSG_CHANGE_SKIN_COLOR) { writeByte(3) }
        waitUntil { other.view.model.skinColor == 3 && other.clothes[ClothingGroup.HAT] == ItemData.getID("hat") }

        // A received line is filtered, logged and shown in a bubble over its speaker.
        bot.send(MSG_CHAT) { writeString("you shit") }
        waitUntil { chatHas("you ****") }
        assertTrue(onGame { bubbles().contains("you ****") })
        waitUntil { "you ****" !in bubbles() }

        // Typing shows the indicator to the others; the sent line comes back in our own bubble.
        onGame { Gdx.input.inputProcessor.keyTyped('\r') }
        waitUntil { (bot.positions[LoginMessage.playerID]?.third ?: 0) and 8 == 8 }
        onGame { "hello".forEach { Gdx.input.inputProcessor.keyTyped(it) }; Gdx.input.inputProcessor.keyTyped('\r') }
        waitUntil { chatHas("] hello") }
        assertTrue(onGame { !player().view.model.chatIndicator && bubbles().contains("hello") })

        // The wrench on the other's name tag asks the server about that player.
        select("wrench")
        waitUntil { visibleActors().any { it is Image && it.parent.children.any { l -> l is Label && l.text.toString() == bot.name } } }
        GameHarness.clickActor { it is Image && it.parent.children.any { l -> l is Label && l.text.toString() == bot.name } }
        waitUntil { (game.screen as GameScreen).currentGui?.let { gui -> labels(gui).any { "Rank 0" in it } } == true }

        bot.send(MSG_LEAVE_WORLD)
        waitUntil { other !in world().getEntities() && world().resource<PlayerList>()[other.id] == null }
        bot.close()
        GameHarness.backToMenu()
    }

    private fun labels(actor: Actor): List<String> =
        if (actor is Group) actor.children.flatMap { labels(it) } else listOfNotNull((actor as? Label)?.text?.toString())

    /** The lines in the chat bubbles over every player. */
    private fun bubbles() = visibleActors().filterIsInstance<ChatBubble>().flatMap { labels(it) }

    @Test
    fun `damage from attacks, fire and mobs, the health bar, flash and regeneration, death and respawn`() {
        enter("health")
        val spawn = onGame { pos() }
        say("/hit")
        // The hit shows at once: a red flash and the health bar.
        waitUntil {
            health() == 80 && player().has<PlayerDamageComp>() && player().view.model.color.g < 1f &&
                player().children.filterIsInstance<HealthBar>().single().comp<GuiComp>().table!!.isVisible
        }
        waitUntil(3) { health() == 81 }
        say("/die")
        waitUntil { health() == 100 && pos() == spawn }

        // Fire and death blocks of the stand-in's world: the player is dropped onto each.
        fun dropOnto(effect: Any) = onGame {
            val fg = world().resource<Foreground>()
            val x = (0 until fg.width).first { fg.getBlock(it, spawn.y.toInt() / 16).type.collisionEvent === effect }
            "/tp $x ${spawn.y.toInt() / 16 + 2}"
        }
        say(dropOnto(FireCollisionEffect))
        waitUntil { health() <= 90 }
        say(dropOnto(DeathCollisionEffect))
        waitUntil { pos() != spawn }
        waitUntil { health() == 100 && pos() == spawn }

        // A mob hurts on contact: the player walks into a slime.
        say("/spawn 0")
        waitUntil { world().getEntities().count { it.has<EntityIdComp>() } == 2 }
        hold(VK_D, 600)
        waitUntil { health() < 100 }
        GameHarness.backToMenu()
    }

    @Test
    fun `options show the player list, settings with skin colour, respawn, close, and leaving the world`() {
        enter("options")
        val bot = Bot("${name}b", "options")
        onGame { Gdx.input.inputProcessor.keyDown(Keys.ESCAPE) }
        waitUntil { visibleActors().any { it is Label && it.text.toString() == bot.name } && visibleActors().any { it is OptionsScreen } }
        // the list is rebuilt each frame in the same cell, so its table does not grow
        fun cells() = onGame { (visibleActors().first { it.name == "playerList" }.parent as Table).cells.size }
        val before = cells()
        Thread.sleep(300)
        assertEquals(before, cells())

        click(text("close.button.text"))
        waitUntil { (game.screen as GameScreen).currentGui == null }

        onGame { Gdx.input.inputProcessor.keyDown(Keys.ESCAPE) }
        click(text("respawn.button.text"))
        waitUntil { visibleActors().none { it is OptionsScreen } }
        waitUntil { health() == 100 && !player().comp<PhysicsStateComp>().isDead }

        onGame { Gdx.input.inputProcessor.keyDown(Keys.ESCAPE) }
        click(text("settings.button.text"))
        // The settings scroll: the wheel over them brings the skin colours into view.
        onGame { Gdx.input.inputProcessor.mouseMoved(Gdx.graphics.width / 2, Gdx.graphics.height / 2) }
        Thread.sleep(200)
        onGame { Gdx.input.inputProcessor.scrolled(0f, 50f) }
        Thread.sleep(500)
        click("3")
        waitUntil { player().view.model.skinColor == 3 }
        // The settings take every key, so their close button closes them.
        GameHarness.clickActor { it is Button && it !is TextButton && it.isDescendantOf((game.screen as GameScreen).currentGui) }
        waitUntil { (game.screen as GameScreen).currentGui == null }

        onGame { Gdx.input.inputProcessor.keyDown(Keys.ESCAPE) }
        click(text("leaveworld.button.text"))
        waitUntil { game.screen is WorldSelectionScreen }
        bot.close()
        GameHarness.backToMenu()
    }

    @Test
    fun `entities spawn, move, flash when damaged and despawn`() {
        enter("entities")
        say("/spawn 1")
        waitUntil { world().getEntities().any { it.has<EntityIdComp>() && it.comp<EntityIdComp>().type == 1 } }
        val bird = onGame { world().getEntities().first { it.has<EntityIdComp>() && it.comp<EntityIdComp>().type == 1 } }
        val x0 = onGame { bird.comp<TransformComp>().x }
        waitUntil { bird.comp<TransformComp>().x != x0 && bird.has<AnimationComp>() }
        say("/hurt")
        waitUntil { bird.has<ShaderComp>() }
        val id = onGame { bird.comp<EntityIdComp>().id }
        say("/despawn")
        waitUntil { bird !in world().getEntities() }
        // a despawn for an id that is no longer here is ignored
        GameHarness.receive(MSG_DESPAWN_ENTITY) { writeInt(id) }
        GameHarness.backToMenu()
    }

    @Test
    fun `a lost connection shows the disconnect pop-up, whose button returns to the main menu`() {
        enter("disconnect")
        // The stand-in closes the connection of a client that reports cheating.
        onGame { game.client!!.send(Message(MSG_AUTO_BAN).apply { writeInt(1) }) }
        waitUntil { (game.screen as? GameScreen)?.currentGui is DisconnectPopUp }
        click("Go back to main menu")
        waitUntil { game.screen is StartupScreen }
    }
}
