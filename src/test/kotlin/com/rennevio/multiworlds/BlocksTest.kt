/*
 * Drives a running game through GameHarness, with one test for each family of block or item
 * behaviour. Each test registers a fresh account, joins a world of its own and teleports along a
 * row of showcase blocks that it locates by item id. It then acts in one of three ways: it queues
 * commands on the render thread, it feeds mouse and key events to the game's input processor, or
 * it sends chat and message frames to the server. Results are checked by polling game state with
 * waitUntil and by reading event listeners, and every test ends with backToMenu.
 */
package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.rennevio.multiworlds.GameHarness.game
import com.rennevio.multiworlds.GameHarness.onGame
import com.rennevio.multiworlds.GameHarness.waitUntil
import com.rennevio.multiworlds.block.BlockPopup
import com.rennevio.multiworlds.block.button.Button
import com.rennevio.multiworlds.block.button.PressurePlate
import com.rennevio.multiworlds.block.furnace.Furnace
import com.rennevio.multiworlds.block.furnace.FurnaceScreen
import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoor
import com.rennevio.multiworlds.block.sign.Sign
import com.rennevio.multiworlds.block.timer.TimerBlock
import com.rennevio.multiworlds.block.unstable.UnstableBlock
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.PlaceBlockCommand
import com.rennevio.multiworlds.data.command.UseItemCommand
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.PhysicsComp
import com.rennevio.multiworlds.ecs.component.player.HealthComp
import com.rennevio.multiworlds.entity.player.CheckpointComp
import com.rennevio.multiworlds.entity.player.state.SlimePlayerState
import com.rennevio.multiworlds.entity.player.state.SlipperyPlayerState
import com.rennevio.multiworlds.event.SelectedBlockChangeEvent
import com.rennevio.multiworlds.event.block.CheckpointActivateEvent
import com.rennevio.multiworlds.event.block.PlayNoteEvent
import com.rennevio.multiworlds.event.block.PlaceBlockEvent
import com.rennevio.multiworlds.event.block.PunchBlockEvent
import com.rennevio.multiworlds.event.player.ToolSlashEvent
import com.rennevio.multiworlds.entity.ItemPickUpPopUp
import com.rennevio.multiworlds.event.health.DeathEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.game.input.DefaultInputState
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.dropped.GemComp
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.Background
import com.rennevio.multiworlds.world.layer.BlockLayer
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.world.layer.LockLayer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** What each block and item kind does in a world, against the stand-in server. */
class BlocksTest {
    /**
     * 'b' followed by the nanosecond clock modulo a million, so the name changes between runs;
     * enter() uses it both as the account and as the world name.
     */
    private val name = "b${System.nanoTime() % 1000000}"
    /**
     * These are asserted non-null, so reading them before enter() has joined a world throws.
     */
    private val world get() = game.world!!
    private val player get() = game.player!!
    /**
     * Fetched again on each read, so after a test changes world (the door test) the layers are
     * those of the new world.
     */
    private val fg get() = world.resource<Foreground>()
    private val bg get() = world.resource<Background>()
    /**
     * The cast throws while a menu screen is shown instead of the game.
     */
    private val screen get() = game.screen as GameScreen
    /**
     * The row the showcase blocks stand on, taken from the torch. tp() defaults to it, and tests
     * address nearby rows as base - 1, base + 1 and so on.
     */
    private var base = 0

    /** A new player in a new world of its own, standing at block x on the row of showcase blocks. */
    private fun enter(x: Int) {
        // Registration counts as done once the world selection screen appears.
        GameHarness.register(name, "secret1")
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.joinWorld(name)
        // Read before the teleport, because find() scans the layer of the world just joined.
        base = find("torch").y
        tp(x)
    }

    /**
     * !! fails at once on a misspelt item name rather than passing null on.
     */
    private fun id(item: String) = ItemData.getID(item)!!

    /** The origin of the first block of this item in a layer. */
    private fun find(item: String, layer: () -> BlockLayer = { fg }) = onGame {
        // Each index maps to (it % width, it / width), so with width 10, index 23 gives (3, 2).
        // Only origin cells match, which means a block covering several cells is found once, at
        // its origin, and first() throws when nothing matches.
        val l = layer()
        (0 until l.width * l.height).map { GridPoint2(it % l.width, it / l.width) }
            .first { l.isOrigin(it.x, it.y) && l.getBlock(it).id == id(item) }
    }

    /**
     * A checked cast to the expected block class; it throws if another kind of block stands there.
     */
    private inline fun <reified T> block(at: GridPoint2) = fg.getBlock(at) as T

    /** Moves the player with the stand-in's /tp command, as a server would. */
    private fun tp(x: Int, y: Int = base) {
        // positionId rises when the server moves the player, so waiting for it to pass the value
        // read before the command shows the move was applied and not just sent.
        val before = onGame { player.positionId }
        chat("/tp $x $y")
        waitUntil { player.positionId > before }
    }

    /**
     * A MSG_CHAT frame carrying one string, sent on the render thread.
     */
    private fun chat(text: String) = onGame { game.client!!.send(Message(MessageID.MSG_CHAT).apply { writeString(text) }) }

    /** With the game and player provided, as during a frame; inGame also on the render thread. */
    private fun <T> provided(block: () -> T): T {
        // The finally pops both stacks even when the block throws, so a failed check leaves no
        // stale entries for later frames.
        GameProvider.push(game)
        PlayerProvider.push(game.player)
        try { return block() } finally { GameProvider.pop(); PlayerProvider.pop() }
    }

    private fun <T> inGame(block: () -> T) = onGame { provided(block) }

    /**
     * Puts the item on the hotbar through the input state's own controller; the clicks and cursor
     * checks that follow depend on it.
     */
    private fun hold(item: String) = inGame {
        (screen.gameInput!!.inputState as DefaultInputState).hotbarController.addItemToHotbar(Item(id(item)))
    }

    /** Uses an item on a block, the way DefaultInputState does on a click. */
    private fun use(item: String, at: GridPoint2) {
        hold(item)
        // The command is queued under the logged-in player's id with the item's id and the block
        // cell, just as a click would queue it.
        inGame { CommandQueue.add(UseItemCommand(world, LoginMessage.playerID, at.x, at.y, id(item))) }
    }

    /**
     * Skips the click path and queues the placement command directly.
     */
    private fun place(item: String, x: Int, y: Int) =
        inGame { CommandQueue.add(PlaceBlockCommand(world, LoginMessage.playerID, x, y, id(item), 0)) }

    /** Moves the mouse over a block (a point in it) through the game's input processor. */
    private fun mouse(at: GridPoint2, dy: Float = 8f): Pair<Int, Int> {
        // the camera follows the player smoothly: wait until it rests
        var last = Vector3()
        // Each poll compares the camera with the position saved on the previous poll, to within
        // 0.01, and then saves a copy. The wait ends once two polls in a row agree; the first poll
        // compares against the zero vector.
        waitUntil { world.resource<CurrentCamera>().position.let { p -> p.epsilonEquals(last, 0.01f).also { last = p.cpy() } } }
        // project() measures y from the bottom of the screen, while mouse events measure it from
        // the top, hence height minus v.y.
        return onGame {
            // Turns a block cell into world pixels. x * 16 + 8 is the middle of a 16-pixel cell
            // and dy sets the height within it, so cell (9, 4) with dy 8 becomes (152, 72).
            val v = world.resource<CurrentCamera>().project(Vector3(at.x * 16f + 8, at.y * 16f + dy, 0f))
            (v.x.toInt() to Gdx.graphics.height - v.y.toInt()).also { (x, y) -> Gdx.input.inputProcessor.mouseMoved(x, y) }
        }
    }

    private fun press(button: Int, at: GridPoint2) {
        // Moving the mouse first gives the processor the pointer position that the touch events
        // then use.
        val (x, y) = mouse(at)
        onGame { Gdx.input.inputProcessor.touchDown(x, y, 0, button) }
        // Holds the button for 100 ms between the down and up events, each of which runs on the
        // render thread.
        Thread.sleep(100)
        onGame { Gdx.input.inputProcessor.touchUp(x, y, 0, button) }
    }

    /** Plain reads, for waitUntil, which runs its condition on the render thread. */
    private fun gems() = player.get<GemComp>()!!.amount
    /**
     * Counts the item in the player's inventory, which is asserted non-null.
     */
    private fun count(item: String) = player.inventory!!.count(Item(id(item)))
    private fun health() = player.get<HealthComp>()!!.currentHealth
    /**
     * True while some entity under the world root has a BlockPopup child with components; an
     * emptied popup counts as closed.
     */
    private fun popUp() = world.root.children.any { e -> e.children.any { it is BlockPopup && it.components.isNotEmpty() } }

    @Test
    fun `tools crack and break blocks, cracks heal, drops are picked up`() {
        enter(9)
        // Listening starts before any punch so no event is missed; the collection is read at the
        // end.
        val punches = onGame { world.events.listen<PunchBlockEvent>() }
        val under = GridPoint2(9, base - 1)
        use("fist", under)
        // A crack at that cell with health 27 shows that the fist hit was registered.
        waitUntil { fg.cracks.any { it.pos == under && it.health == 27 } }
        // the stand-in heals a crack left alone
        waitUntil(10) { fg.cracks.isEmpty() }
        // The chisel cracks the background layer at the same cell.
        use("chisel", under)
        waitUntil { bg.cracks.isNotEmpty() }
        // a click with a tool swings it: the slash (at the air, as a held button hits on every tick
        // and a slow frame could break the dirt, which would change the drops below)
        val slashes = onGame { world.events.listen<ToolSlashEvent>() }
        hold("fist")
        // The right button is pressed on an air cell above the row.
        press(Input.Buttons.RIGHT, GridPoint2(11, base + 2))
        waitUntil { slashes.any() }

        val torch = find("torch")
        tp(torch.x - 1)
        // Read before breaking, so the pickup and gem checks compare against these values.
        val (torches, gemsBefore) = onGame { count("torch") to gems() }
        repeat(2) { use("fist", torch) }
        // The torch is gone once its cell holds id 0.
        waitUntil { fg.getBlock(torch).id == 0.toShort() }
        assertTrue(onGame { punches.any() })
        // the drop lies where the torch was: walking over it picks it up
        tp(torch.x)
        // The count must rise by one and a pickup popup must show.
        waitUntil { count("torch") == torches + 1 && world.root.children.any { e -> e.children.any { it is ItemPickUpPopUp } } }
        // the next block broken drops a gem
        repeat(10) { use("fist", GridPoint2(torch.x, base - 1)) }
        waitUntil { gems() > gemsBefore }
        GameHarness.backToMenu()
    }

    @Test
    fun `the smart cursor shows the block a tool would hit`() {
        enter(9)
        val selected = onGame { world.events.listen<SelectedBlockChangeEvent>() }
        // Control is held down for the smart cursor.
        onGame { Gdx.input.inputProcessor.keyDown(Input.Keys.CONTROL_LEFT) }
        // The mouse points at base - 3 (dy 0 is the cell's lower edge), yet both tools are
        // expected to select base - 1.
        mouse(GridPoint2(9, base - 3), 0f)
        for (tool in listOf("fist", "pickaxe")) {
            hold(tool)
            // Gives the cursor time to react to the new tool before the check.
            Thread.sleep(300)
            // Only the most recent event is compared, so a later selection of a different cell
            // fails the check.
            waitUntil { selected.lastOrNull() == SelectedBlockChangeEvent(9, base - 1) }
        }
        onGame { Gdx.input.inputProcessor.keyDown(Input.Keys.CONTROL_LEFT) }
        GameHarness.backToMenu()
    }

    @Test
    fun `blocks are placed in front, behind and mirrored, a taken cell is refused, others see it`() {
        enter(11)
        val placed = onGame { world.events.listen<PlaceBlockEvent>() }
        hold("dirt")
        // Dirt lands in the foreground at the clicked cell.
        press(Input.Buttons.LEFT, GridPoint2(9, base))
        waitUntil { fg.getBlock(9, base).id == id("dirt") && placed.any() }
        hold("rock")
        // Rock ends up in the background layer.
        press(Input.Buttons.LEFT, GridPoint2(10, base + 2))
        waitUntil { bg.getBlock(10, base + 2).id == id("rock") }
        val torch = find("torch")
        hold("sign")
        press(Input.Buttons.LEFT, torch)
        // A refused placement sends nothing to wait for, so the test waits a fixed second and then
        // checks that the torch is still there.
        Thread.sleep(1000)
        assertEquals(id("torch"), onGame { fg.getBlock(torch).id })
        // placed left of the player, a mirrored block faces the other way: it leans on the dirt and pushes right
        hold("sideways spring")
        press(Input.Buttons.LEFT, GridPoint2(10, base))
        // Placement byte 1 marks the mirrored form.
        waitUntil { fg.getBlock(10, base).id == id("sideways spring") && fg.getPlacement(10, base) == 1.toByte() }
        tp(10)
        // Standing on the spring pushes the player past pixel x 13 * 16, the left edge of block
        // 13.
        waitUntil { player.position.x > 13 * 16 }
        // A second player joins this test's world under the name plus 'x'.
        val other = GameHarness.Bot("${name}x", name)
        // Fields written in order: x and y as shorts, the block id as a short, then one byte.
        other.send(MessageID.MSG_PLACE_BLOCK) { writeShort(20); writeShort(base + 3); writeShort(id("dirt").toInt()); writeByte(0) }
        // This client sees a block that the other player placed.
        waitUntil { fg.getBlock(20, base + 3).id == id("dirt") }
        other.close()
        GameHarness.backToMenu()
    }

    @Test
    fun `doors show their label and lead where the stand-in says, the entrance leaves the world`() {
        enter(9)
        val door = find("door")
        tp(door.x)
        // A popup means the door's label is showing.
        waitUntil { popUp() }
        // Kept so the wait below can tell that the world object was replaced.
        val first = onGame { world }
        use("hand", door)
        // Entering the door loads another world, so the screen must be a GameScreen holding a
        // different world.
        waitUntil(20) { game.screen is GameScreen && game.world !== first }
        // The new world has its own showcase row.
        base = find("torch").y
        val entrance = find("entrance")
        tp(entrance.x)
        use("hand", entrance)
        // Using the entrance leaves for world selection.
        waitUntil(20) { game.screen is WorldSelectionScreen }
        GameHarness.backToMenu()
    }

    @Test
    fun `a sideways door opens as a player walks in and closes behind`() {
        enter(9)
        val door = find("sideways door")
        tp(door.x - 1)
        // Opened, and the cell to its right also holds a sideways door.
        waitUntil { block<SidewaysDoor>(door).isOpen && fg.getBlock(door.x + 1, door.y).id == id("sideways door") }
        tp(door.x - 5)
        waitUntil { !block<SidewaysDoor>(door).isOpen }
        GameHarness.backToMenu()
    }

    @Test
    fun `signs, saplings and mannequins show their label, the wrench edits it, a key turns into gems, crystals lock`() {
        enter(9)
        // Each label popup appears next to the block and disappears once the player moves back to
        // 9.
        for (item in listOf("sign", "sapling", "mannequin")) {
            tp(find(item).x)
            waitUntil { popUp() }
            tp(9)
            waitUntil { !popUp() }
        }
        val sign = find("sign")
        tp(sign.x)
        use("wrench", sign)
        // The edit field is recognised as the TextField without hint text.
        waitUntil { GameHarness.visibleActors().any { it is TextField && it.messageText == null } }
        // Types into that field, the one with no hint.
        GameHarness.type(null, "Hello")
        GameHarness.click("Save")
        waitUntil { block<Sign>(sign).label.contains("Hello") }
        // Closes the edit GUI before the key is used.
        onGame { screen.currentGui = null }
        val gemsBefore = onGame { gems() }
        use("gem key", sign)
        // The key adds five gems and is used up.
        waitUntil { gems() == gemsBefore + 5 && count("gem key") == 0 }
        val crystal = find("crystal")
        val worldCrystal = find("world crystal")
        onGame {
            val locks = world.resource<LockLayer>()
            // A cell inside the crystal's area maps back to the crystal's origin.
            assertEquals(crystal, locks.getLock(crystal.x - 2, crystal.y + 3))
            assertEquals(worldCrystal, locks.worldCrystal)
        }
        GameHarness.backToMenu()
    }

    @Test
    fun `chests and crafting stations open the stand-in's window with their inventory`() {
        enter(9)
        for (item in listOf("chest", "crafting station")) {
            val at = find(item)
            tp(at.x)
            val sticks = onGame { count("stick") }
            use("hand", at)
            // The window is ready once it contains the view named inventory0.
            waitUntil { (screen.currentGui as? Group)?.findActor<InventoryView>("inventory0") != null }
            // A click with the stick and a count of 1 moves one stick into the player's inventory.
            onGame { (screen.currentGui as Group).findActor<InventoryView>("inventory0").onItemClick!!(id("stick"), 1) }
            waitUntil { count("stick") == sticks + 1 }
            // Closing the GUI lets the next station open its own window.
            onGame { screen.currentGui = null }
        }
        GameHarness.backToMenu()
    }

    @Test
    fun `the furnace screen moves items and shows the burning fuel`() {
        enter(9)
        val at = find("furnace")
        tp(at.x)
        use("hand", at)
        waitUntil { screen.currentGui is FurnaceScreen }
        val furnace = onGame { screen.currentGui as FurnaceScreen }
        // the player's own items come first; a click puts one in
        onGame { allViews(furnace).first().onItemClick!!(id("coal"), 1) }
        waitUntil { furnace.fuel.count(Item(id("coal"))) == 1 && count("coal") == 0 }
        // A positive percentage shows the coal is burning.
        waitUntil { block<Furnace>(at).getFuelPercentage() > 0f }
        onGame { screen.currentGui = null }
        GameHarness.backToMenu()
    }

    /**
     * Collects the InventoryView actors depth-first in child order, which puts the player's own
     * view first.
     */
    private fun allViews(g: Group): List<InventoryView> =
        g.children.flatMap { if (it is InventoryView) listOf(it) else if (it is Group) allViews(it) else emptyList() }

    @Test
    fun `note blocks play when bumped and carry the tune along a row of rest blocks`() {
        enter(9)
        val note = find("note block")
        val notes = onGame { world.events.listen<PlayNoteEvent>() }
        // Standing on top of the note block bumps it.
        tp(note.x, note.y + 1)
        waitUntil { notes.any { it.blockX == note.x } }
        tp(note.x - 2)
        // Placed from two cells away, so the player does not bump the block again.
        place("rest block", note.x + 1, note.y)
        waitUntil { fg.getBlock(note.x + 1, note.y).id == id("rest block") }
        // Plays the note directly, without a bump.
        onGame { world.events.send(PlayNoteEvent(note.x, note.y, id("note block"), 1, 0)) }
        // A note at x + 2, one cell past the rest block, shows the tune was carried along the row.
        waitUntil { notes.any { it.blockX == note.x + 2 } }
        GameHarness.backToMenu()
    }

    @Test
    fun `buttons, pressure plates, button blocks, timer blocks and lamps switch`() {
        enter(9)
        val button = find("button")
        tp(button.x)
        use("hand", button)
        // pressed, the group opens the button block
        val buttonBlock = find("button block")
        // getFrame is read inside provided, since waitUntil runs on the render thread but does not
        // push the providers. The button block counts as open when its collision is the very same
        // object as that of block 0.
        waitUntil { provided { block<Button>(button).getFrame() == 1 && fg.getBlock(buttonBlock).collision === ItemData.getBlock(0).collision } }
        // the stand-in lets it go after a while
        waitUntil { provided { block<Button>(button).getFrame() == 0 && fg.getBlock(buttonBlock).collision !== ItemData.getBlock(0).collision } }
        val plate = find("pressure plate")
        tp(plate.x)
        // The plate shows frame 1 while the player stands on it and frame 0 once they leave.
        waitUntil { block<PressurePlate>(plate).getFrame() == 1 }
        tp(9)
        waitUntil { block<PressurePlate>(plate).getFrame() == 0 }
        val timer = find("timer block")
        // The timer opens and then closes without any action from the player.
        waitUntil { block<TimerBlock>(timer).isOpen() }
        waitUntil { !block<TimerBlock>(timer).isOpen() }
        val lamp = find("lamp")
        tp(lamp.x)
        use("hand", lamp)
        // Off means frame 0 with the same light as block 0.
        waitUntil { fg.getBlock(lamp).getFrame() == 0 && fg.getBlock(lamp).light == ItemData.getBlock(0).light }
        // A pause between the two uses, so the second one counts as a separate toggle.
        Thread.sleep(500)
        use("hand", lamp)
        waitUntil { fg.getBlock(lamp).getFrame() == 1 }
        GameHarness.backToMenu()
    }

    @Test
    fun `springs, slime, ice, lava, spikes, checkpoints and unstable blocks act on the player`() {
        enter(9)
        val checkpoints = onGame { world.events.listen<CheckpointActivateEvent>() }
        val checkpoint = find("checkpoint")
        tp(checkpoint.x)
        // The checkpoint component must hold this checkpoint's cell.
        waitUntil { checkpoints.any() && player.get<CheckpointComp>() == CheckpointComp(checkpoint.x, checkpoint.y) }
        val spring = find("spring")
        tp(spring.x, base + 1)
        // Either an upward speed above 7 or a position over row base + 2 counts as bounced.
        waitUntil { player.get<PhysicsComp>()!!.velocity.y > 7f || player.position.y > (base + 2) * 16 }
        for ((item, state) in listOf("slime" to SlimePlayerState::class, "ice" to SlipperyPlayerState::class)) {
            tp(find(item).x, base + 1)
            // Standing on slime or ice sets the matching player state class.
            waitUntil { state.isInstance(player.state) }
        }
        tp(find("lava").x, base + 1)
        // Lava lowers health below 100.
        waitUntil { health() < 100 }
        // Listening starts only here, so the lava damage cannot trigger this check.
        val deaths = onGame { world.events.listen<DeathEvent>() }
        waitUntil { player.get<PhysicsComp>()!!.velocity.isZero } // a teleport keeps the lava's knockback
        tp(find("spikes").x, base + 1)
        // The spikes kill the player.
        waitUntil { deaths.any() }
        val unstable = find("unstable block")
        tp(unstable.x, base + 1)
        // The unstable block shows frame 1 while the player stands on it, then returns to frame 0.
        waitUntil { block<UnstableBlock>(unstable).getFrame() == 1 }
        waitUntil { block<UnstableBlock>(unstable).getFrame() == 0 }
        GameHarness.backToMenu()
    }
}
