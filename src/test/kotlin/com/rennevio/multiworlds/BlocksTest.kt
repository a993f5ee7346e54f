package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.ScreenUtils
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.UseItemCommand
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.event.block.PunchBlockEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.game.input.DefaultInputState
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.ItemLayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** What each block and item kind does in a world, against the stand-in server. */
class BlocksTest {
    private val name = "b${System.nanoTime() % 1000000}"
    private val world get() = game.world!!
    private val player get() = game.player!!
    private val fg get() = world.resource<Foreground>()
    private val bg get() = world.resource<Background>()

    /** A new player in a new world of its own, standing at block (x, y). */
    private fun enter(x: Int) {
        GameHarness.register(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.joinWorld(name)
        tp(x)
    }

    private fun id(item: String) = ItemData.getID(item)!!

    /** The origin of the first block of this item in a layer. */
    private fun find(item: String, layer: BlockLayer = fg) = onGame {
        (0 until layer.width * layer.height).map { GridPoint2(it % layer.width, it / layer.width) }
            .first { layer.isOrigin(it.x, it.y) && layer.getBlock(it).id == id(item) }
    }

    private fun ground() = find("torch").y

    /** Moves the player with the stand-in's /tp command, as a server would. */
    private fun tp(x: Int, y: Int = ground()) {
        chat("/tp $x $y")
        waitUntil { (player.position.x / 16).toInt() == x }
    }

    private fun chat(text: String) = onGame { game.client!!.send(Message(MessageID.MSG_CHAT).apply { writeString(text) }) }

    /** Runs on the render thread with the game and player provided, as during a frame. */
    private fun <T> inGame(block: () -> T) = onGame {
        GameProvider.push(game)
        PlayerProvider.push(game.player)
        try { block() } finally { GameProvider.pop(); PlayerProvider.pop() }
    }

    private fun hold(item: String) = inGame {
        val input = (game.screen as GameScreen).gameInput!!.inputState as DefaultInputState
        input.hotbarController.addItemToHotbar(Item(id(item)))
    }

    /** Uses the held item on a block, the way DefaultInputState does on a click. */
    private fun use(item: String, at: GridPoint2) {
        hold(item)
        inGame { CommandQueue.add(UseItemCommand(world, LoginMessage.playerID, at.x, at.y, id(item))) }
    }

    /** Presses a mouse button over a block through the game's input processor. */
    private fun press(button: Int, at: GridPoint2, millis: Long = 100) {
        val (x, y) = onGame {
            val v = world.resource<CurrentCamera>().project(Vector3(at.x * 16f + 8, at.y * 16f + 8, 0f))
            v.x.toInt() to Gdx.graphics.height - v.y.toInt()
        }
        onGame { Gdx.input.inputProcessor.mouseMoved(x, y); Gdx.input.inputProcessor.touchDown(x, y, 0, button) }
        Thread.sleep(millis)
        onGame { Gdx.input.inputProcessor.touchUp(x, y, 0, button) }
    }

    private fun shot(file: String) = onGame {
        val p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.backBufferWidth, Gdx.graphics.backBufferHeight)
        PixmapIO.writePNG(Gdx.files.absolute("/tmp/$file.png"), p, 0, true)
        p.dispose()
    }

    private fun gems() = onGame { player.get<GemComp>()!!.amount }
    private fun count(item: String) = inGame { player.inventory!!.count(Item(id(item))) }

    @Test
    fun `tools crack and break blocks, cracks heal, drops are picked up`() {
        enter(9)
        val punches = onGame { world.events.listen<PunchBlockEvent>() }
        val under = GridPoint2(9, ground() - 1)
        use("fist", under)
        repeat(8) { Thread.sleep(250); println("DBG " + onGame { fg.cracks.map { it.toString() } }) }
        waitUntil { onGame { fg.cracks.any { it.pos == under && it.health == 27 } } }
        shot("g5-crack")
        // the stand-in heals a crack left alone
        waitUntil(10) { onGame { fg.cracks.isEmpty() } }

        use("chisel", under)
        waitUntil { onGame { bg.cracks.isNotEmpty() } }

        val torch = find("torch")
        tp(torch.x - 1)
        val torches = count("torch")
        repeat(2) { use("fist", torch) }
        waitUntil { onGame { fg.getBlock(torch).id == 0.toShort() } }
        assertTrue(onGame { punches.any() })
        // the drop lies where the torch was: the player walks over it
        waitUntil { count("torch") == torches + 1 }
        shot("g5-pickup")

        val gemsBefore = gems()
        val platform = find("platform")
        tp(platform.x, platform.y - 4)
        use("pickaxe", GridPoint2(platform.x, platform.y - 5))
        repeat(14) { use("fist", GridPoint2(platform.x, platform.y - 5)) }
        waitUntil { onGame { world.resource<ItemLayer>().let { true } } }
        waitUntil(10) { gems() > gemsBefore }
        GameHarness.backToMenu()
    }

    @Test
    fun `blocks are placed in front and behind, a taken cell is refused`() {
        enter(9)
        val y = ground()
        hold("dirt")
        press(Input.Buttons.LEFT, GridPoint2(11, y))
        waitUntil { onGame { fg.getBlock(11, y).id == id("dirt") } }
        Thread.sleep(1000)
        assertEquals(id("dirt"), onGame { fg.getBlock(11, y).id })
        hold("rock")
        press(Input.Buttons.LEFT, GridPoint2(10, y + 1))
        waitUntil { onGame { bg.getBlock(10, y + 1).id == id("rock") } }
        onGame { (game.screen as GameScreen).gameInput!!.mouseMoved(0, 0) }
        hold("sign")
        press(Input.Buttons.LEFT, find("torch"))
        Thread.sleep(1000)
        assertEquals(id("torch"), onGame { fg.getBlock(find("torch")).id })
        shot("g5-place")
        GameHarness.backToMenu()
    }
}
