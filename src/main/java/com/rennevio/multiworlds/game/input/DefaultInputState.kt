package com.rennevio.multiworlds.game.input

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.math.Vector3
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.data.command.AttackCommand
import com.rennevio.multiworlds.data.command.CommandQueue
import com.rennevio.multiworlds.data.command.PlaceBlockCommand
import com.rennevio.multiworlds.data.command.PlayerMovementCommand
import com.rennevio.multiworlds.data.command.UseItemCommand
import com.rennevio.multiworlds.data.item.BlockPlacement
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.ecs.component.physics.TransformComp
import com.rennevio.multiworlds.ecs.component.physics.collision.RectangleCollisionComp
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.HotbarComp
import com.rennevio.multiworlds.event.SelectedBlockChangeEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.controller.InventoryController
import com.rennevio.multiworlds.gui.view.chat.MainTopView
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.tool.ToolType
import com.rennevio.multiworlds.message.authentication.LoginMessage
import com.rennevio.multiworlds.resource.CurrentCamera
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.util.provider.WorldProvider
import com.rennevio.multiworlds.world.layer.Foreground
import com.rennevio.multiworlds.util.event.Events

/**
 * A class that contains the default input state.
 *
 * @param world The world of the input.
 */
class DefaultInputState(world: World) : GameInputState(world.resources[Events::class.java] as Events) {
    /**
     * A controller for the player's hotbar.
     */
    val hotbarController: InventoryController

    /**
     * The chat and other things that can be pulled up.
     */
    private val pullableChat: MainTopView

    /**
     * The last place the player was standing on.
     */
    private var lastBlockPos: GridPoint2? = null

    // For animating windows
    private var speed = 0f // For the movement animation
    /**
     * Resting positions, recorded only while no pop-up is open and nothing is animating.
     */
    private var hotbarTargetY = 0f // Hotbar initial position
    private var chatTargetY = 0f // Chat initial position
    private var lastOpen = false // If a window was open last frame
    /**
     * True once a held input has sent its one use command for an item that is neither a block nor
     * a tool.
     */
    private var lastHand = false

    /**
     * Gets the block x coordinate pointed to by the cursor.
     *
     * @return The block x coordinate pointed to by the cursor.
     */
    var blockX: Int = 0
    /**
     * The block y coordinate pointed to by the cursor, clamped to the foreground like blockX.
     */
    var blockY: Int = 0

    /**
     * The rotation sent with PlaceBlockCommand, 0 or 1. It keeps its last value while the selected
     * item is not a BlockType.
     */
    var placement: Byte = 0

    /**
     * Creates a new DefaultInputState.
     *
     * @param world The world of the input.
     */
    init {
        val player = PlayerProvider.get()

        val assets: Assets = world.resources[Assets::class.java] as Assets
        val client = world.resources[Client::class.java] as Client
        // Throws if the player has no inventory or no HotbarComp.
        hotbarController =
            InventoryController(
                world,
                player.inventory!!,
                player.components.firstNotNullOf { c ->
                    c as? HotbarComp
                },
            )
        pullableChat = MainTopView(assets, events, client, player)
    }

    /**
     * Called every tick to process user input.
     *
     * @param world The world of the input.
     * @param left If the left key was pressed.
     * @param right If the right key was pressed.
     * @param up If the up key (or other jump key) was pressed.
     * @param down If the down key was pressed.
     * @param smartMouse If the player is using the smart mouse.
     * @param mousePos The position of the mouse.
     * @param breaking If the player is trying to break a block.
     * @param placing If the player is trying to place a block.
     * @param interacting If the player is trying to interact with a block.
     */
    override fun onTick(
        world: World,
        left: Boolean,
        right: Boolean,
        up: Boolean,
        down: Boolean,
        smartMouse: Boolean,
        mousePos: Vector2,
        breaking: Boolean,
        placing: Boolean,
        interacting: Boolean,
    ) {
        val player = PlayerProvider.get()

        if (GameProvider.get().cheatEngineDetector.isHacking) {
            val message = Message(MessageID.MSG_AUTO_BAN)
            // 3 * 365 days in seconds is 94,608,000, well within Int range.
            message.writeInt(3 * 60 * 60 * 24 * 365) // ban for 3 years
            val client = world.resources[Client::class.java] as Client
            client.send(message)
        }

        val screen = GameProvider.get().screen as GameScreen
        val hotbarContainer = hotbarController.hotbarView
        val chatContainer = pullableChat.pullableChat
        if (screen.hasPopUpOpen()) {
            if (!lastOpen) {
                lastOpen = true
                // Speed grows by 50 / 60 each tick, so the slide accelerates. It is about 0.83 after
                // the first tick and about 1.67 after the second.
                speed = 50 / 60f // Set the new speed
            }
            if (speed != 0f) {
                speed += 50 / 60f // Increase the speed
                val prevHotbarY = hotbarContainer.posY
                val prevChatY = chatContainer.posY
                hotbarContainer.changePosY(-speed)
                chatContainer.changePosY(-speed)
                // Remove the speed once neither container moves any more
                if (hotbarContainer.posY == prevHotbarY && chatContainer.posY == prevChatY) {
                    speed = 0f
                }
            }
        } else {
            if (lastOpen) {
                lastOpen = false
                speed = 50 / 60f // Set the new speed
            }
            if (speed != 0f) {
                speed += 50 / 60f // Increase the speed
                // Opening moves each container up and clamps it to its target, so the equality
                // check below can become true.
                if (hotbarContainer.posY < hotbarTargetY) {
                    hotbarContainer.changePosY(speed)
                    if (hotbarContainer.posY > hotbarTargetY) {
                        hotbarContainer.posY = hotbarTargetY
                    }
                }
                if (chatContainer.posY < chatTargetY) {
                    chatContainer.changePosY(speed)
                    if (chatContainer.posY > chatTargetY) {
                        chatContainer.posY = chatTargetY
                    }
                }
                // Remove the speed once both containers have reached their targets
                if (hotbarContainer.posY == hotbarTargetY && chatContainer.posY == chatTargetY) {
                    speed = 0f
                }
            } else {
                // Targets are refreshed only at rest, so positions from the middle of an animation
                // never become targets.
                hotbarTargetY = hotbarContainer.posY
                chatTargetY = chatContainer.posY
            }
        }

        // First send the new movement
        val moveEvent =
            PlayerMovementCommand(world, player, left, right, up, down)
        CommandQueue.add(moveEvent)

        val foreground = WorldProvider.get().resources[Foreground::class.java] as Foreground
        var playerPos = player.components.firstNotNullOf { c -> c as? TransformComp }.position.cpy()
        // Uses the horizontal centre of the collision box, not its left edge, to find the block
        // the player stands in.
        playerPos.x += PlayerProvider.get().components.firstNotNullOf { c -> c as? RectangleCollisionComp }.size.x / 2
        // Dividing by 16 turns world units into block coordinates.
        var currentPlace = GridPoint2(
            (playerPos.x / 16).toInt(),
            (playerPos.y / 16).toInt(),
        )
        // getOrigin maps the cell to its block's origin, so moving within one multi-cell block
        // does not fire leave/enter.
        currentPlace = foreground.getOrigin(
            currentPlace.x,
            currentPlace.y,
        )
        if (currentPlace != lastBlockPos) {
            // Leave for the old block runs before enter for the new one. On the first tick there
            // is no old block.
            if (lastBlockPos != null) {
                val block = foreground.getBlock(lastBlockPos!!)
                block.onMainPlayerLeave(lastBlockPos!!)
            }
            foreground.getBlock(currentPlace).onMainPlayerEnter(currentPlace)
            lastBlockPos = currentPlace
        }

        // Calculates the current block that the user is "selecting" through the crosshair
        // First gets the camera and uses it to figure out the world position of the mouse.
        val camera = world.resources[CurrentCamera::class.java] as CurrentCamera
        val mouseWorldPos = camera.unproject(Vector3(mousePos.x, mousePos.y, 0f))
        // Then creates a new block position as the integer value of the world position
        blockX = mouseWorldPos.x.toInt() / 16
        // toInt truncates toward zero, so x from -15 to -1 gives block 0, the same as 0 to 15.
        blockY = mouseWorldPos.y.toInt() / 16
        if (interacting) {
            hotbarController.addItemToHotbar(
                Item(
                    ItemData.getID(
                        "hand",
                    ),
                ),
            )
        }

        val itemId = hotbarController.getSelectedItemID()
        val itemData = ItemData.get(itemId)
        // If "smart mouse" is turned on
        if (smartMouse && itemData is ToolType) {
            // Get the tool kind
            val toolKind = itemData.toolKind
            // Range is converted from blocks to world units, and the ray points from the player's
            // centre toward the mouse.
            val rayCaster = RayCaster(world, events)
            rayCaster.castPlayerRay(
                toolKind,
                (itemData.range * 16f).toDouble(),
                playerPos.x.toDouble(),
                playerPos.y.toDouble(),
                (mouseWorldPos.x - playerPos.x).toDouble(),
                (mouseWorldPos.y - playerPos.y).toDouble(),
            )
            // If there is a valid block to break
            if (rayCaster.x != -1) {
                blockX = rayCaster.x
                blockY = rayCaster.y
                // -1 in rayCaster.x means nothing was hit. A cleared selection is sent as (-1, -1)
                // on every other tick.
                events.send(SelectedBlockChangeEvent(blockX, blockY))
            } else {
                // If there is no block to break
                events.send(SelectedBlockChangeEvent(-1, -1))
            }
        } else {
            events.send(SelectedBlockChangeEvent(-1, -1))
        }
        // Check that the coordinates are where they should be and make them be if they are not
        if (blockX < 0) blockX = 0
        if (blockY < 0) blockY = 0
        if (blockX >= foreground.width) blockX = foreground.width - 1
        if (blockY >= foreground.height) blockY = foreground.height - 1

        // Calculate block rotation
        if (itemData is BlockType) {
            // For MirrorHorizontal, placement is 1 when the player's column is at or right of the
            // target block's column, else 0.
            placement = when (itemData.placement) {
                BlockPlacement.MirrorHorizontal -> {
                    (if (currentPlace.x >= blockX) 1 else 0).toByte()
                }

                else -> 0
            }
        }

        // Placing, breaking or interacting
        if (placing || breaking || interacting) {
            // Block and tool actions are sent again on every tick the input is held. Other items
            // go through the lastHand guard.
            when (itemData) {
                // Placing
                is BlockType -> {
                    // The place event
                    val placeEvent =
                        PlaceBlockCommand(world, LoginMessage.playerID, blockX, blockY, itemId, placement)
                    CommandQueue.add(placeEvent)
                }
                is ToolType -> {
                    // The use item event
                    val useEvent =
                        UseItemCommand(world, LoginMessage.playerID, blockX, blockY, itemId)
                    CommandQueue.add(useEvent)
                    // The AttackCommand is queued only when view.attack() returns true, after the
                    // UseItemCommand.
                    if (player.view.attack()) {
                        CommandQueue.add(
                            AttackCommand(
                                itemId,
                                player.view.model.facingRight,
                                blockX,
                                blockY,
                            ),
                        )
                    }
                }
                else -> {
                    if (lastHand) {
                        // Sends one command per press. lastHand resets only once placing, breaking
                        // and interacting are all released.
                        return
                    }
                    // The use item event
                    val useEvent =
                        UseItemCommand(world, LoginMessage.playerID, blockX, blockY, itemId)
                    CommandQueue.add(useEvent)
                    lastHand = true
                }
            }
        } else {
            lastHand = false
        }
    }

    override fun show() {
        // Add the inventory and chat UI elements to the screen
        stage?.apply {
            addActor(hotbarController.hotbarView)
            addActor(pullableChat)
        }
    }

    override fun hide() {
        // Remove the inventory and chat UI elements from the screen
        hotbarController.hotbarView.remove()
        pullableChat.remove()
    }
}
