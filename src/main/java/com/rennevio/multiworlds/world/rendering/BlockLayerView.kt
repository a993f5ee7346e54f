/*
 * Renders the visible part of one block layer with its crack overlays and a hint for the held
 * tool: pulsing wrench icons, the hand's block outline, or a ghost of the block about to be
 * placed. renderBuffer reads hotbar events and updates currentHotbarItem, which render then uses,
 * so renderBuffer should run first in each frame. For block items, renderBuffer puts a fresh block
 * on a private scratch layer, renders it to the preview buffer and removes it again. render then
 * draws that buffer, tinted red when the real layer rejects the placement. dispose releases the
 * outline.
 */
package com.rennevio.multiworlds.world.rendering

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.Disposable
import com.rennevio.multiworlds.block.Block
import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.data.item.ItemData
import com.rennevio.multiworlds.data.item.shape.BlockShape
import com.rennevio.multiworlds.event.HotbarChangeEvent
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.game.input.DefaultInputState
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.MySpriteBatch
import com.rennevio.multiworlds.util.event.EventListener
import com.rennevio.multiworlds.util.event.EventQueue
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.provider.GameProvider
import com.rennevio.multiworlds.util.provider.PlayerProvider
import com.rennevio.multiworlds.world.layer.BlockLayer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * isForeground decides which BlockType items this view previews, since only items whose
 * isForeground matches are handled here.
 */
class BlockLayerView(
    private val assets: Assets,
    events: Events,
    private val layer: BlockLayer,
    private val isForeground: Boolean
): Disposable {

    private val blockCrack: TextureRegion = assets.getSprite("blockCrack")
    private val wrenchSmall: TextureRegion = assets.getSprite("wrenchSmall")
    private val wrench: TextureRegion = assets.getSprite("tools/wrench.png")

    /**
     * Item id 0 is the fallback whenever the player no longer holds the selected item.
     */
    private var currentHotbarItem: Short = 0
    private val hotbarChangeEvents: EventListener<HotbarChangeEvent>

    private val blockOutline: BlockOutline
    private val blockPreview: BlockPreview

    init {
        if (!events.queues.containsKey(HotbarChangeEvent::class.java))
            events.queues[HotbarChangeEvent::class.java] = EventQueue<HotbarChangeEvent>()
        @Suppress("UNCHECKED_CAST")
        hotbarChangeEvents = events.queues[HotbarChangeEvent::class.java]!!.listen() as EventListener<HotbarChangeEvent>

        blockOutline = BlockOutline(assets, layer)
        // The preview has its own layer of the same size, with its own events and no block hooks,
        // so a preview block can be placed without touching the real layer or world state.
        blockPreview = BlockPreview(assets, BlockLayer(Events(), layer.width, layer.height, false))
    }

    fun renderBuffer(camera: OrthographicCamera, batch: MySpriteBatch) {

        // If several hotbar events are pending, the last one wins.
        for (event in hotbarChangeEvents) {
            currentHotbarItem = event.itemId
        }

        val player = PlayerProvider.get()
        val inventory = player.inventory!!
        // The selection falls back to id 0 when the inventory lacks the item, so nothing is shown
        // for an item the player does not hold.
        if (!inventory.hasItem(Item(currentHotbarItem)))
            currentHotbarItem = 0

        val hotbarData = ItemData.get(currentHotbarItem)
        if (currentHotbarItem == ItemData.getID("hand")) {
            blockOutline.renderToBuffer(camera, batch)
        } else if (hotbarData is BlockType && hotbarData.isForeground == isForeground) {

            // The cast and the !! assume the current screen is a GameScreen with input already set
            // up; otherwise this throws.
            val gameInput = (GameProvider.get().screen as GameScreen).gameInput!!
            val inputState = gameInput.inputState
            if (inputState is DefaultInputState) {
                val blockX = inputState.blockX
                val blockY = inputState.blockY

                // A new block is made every frame so it always has the current placement from the
                // input state.
                val block: Block = hotbarData.createBlock()
                block.placement = inputState.placement
                // The block is placed, buffered and then destroyed at the same cell, so the
                // scratch layer is empty again by the next frame.
                if (blockPreview.layer.canPlace(blockX, blockY, block)) {
                    blockPreview.layer.place(blockX, blockY, block)
                    blockPreview.renderToBuffer(camera, batch)
                    blockPreview.layer.destroy(blockX, blockY)
                }
            }
        }
    }

    fun render(camera: OrthographicCamera, batch: MySpriteBatch) {

        // All four screen corners are unprojected and their min and max taken, so the bounds stay
        // correct when the camera is rotated or flipped.
        val bl = camera.unproject(Vector3(0f, 0f, 0f))
        val tl = camera.unproject(Vector3(0f, Gdx.graphics.height.toFloat(), 0f))
        val br = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), 0f, 0f))
        val tr = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f))

        var cameraLeft = minOf(bl.x, tl.x, br.x, tr.x)
        var cameraRight = maxOf(bl.x, tl.x, br.x, tr.x)
        var cameraBottom = minOf(bl.y, tl.y, br.y, tr.y)
        var cameraTop = maxOf(bl.y, tl.y, br.y, tr.y)

        val offset = 0

        // Pixels are turned into cells with one cell of padding and clamped to the layer; the
        // right and top bounds are exclusive. For example, a view from x = 100 to x = 300 gives
        // cells 5 up to 19.
        var blockLeft = max(0, (cameraLeft.toInt() / 16) - 1 - offset)
        var blockRight = min(layer.width, (cameraRight.toInt() / 16) + 1 + offset)
        var blockBottom = max(0, (cameraBottom.toInt() / 16) - 1 - offset)
        var blockTop = min(layer.height, (cameraTop.toInt() / 16) + 1 + offset)
        for (y in blockBottom until blockTop)
            for (x in blockLeft until blockRight) {
                val block = layer.getBlock(x, y)
                block.render(
                    batch,
                    assets,
                    layer,
                    x, y
                )
            }


        // Cracks are drawn for every entry in the map, whether or not it is on screen.
        for ((coordinates, health) in layer.cracks) {
            val x = coordinates.x
            val y = coordinates.y
            val block = layer.getBlock(x, y)
            val maxHealth = block.maxHealth
            // Frame index into the crack strip: lower health shows a later frame
            val crackFrame = 6 - ((health * 7 - 1) / maxHealth)

            val shape = block.shape
            // Each non-empty cell of the shape gets a crack, offset by the shape's origin, so
            // multi-cell blocks are cracked all over.
            for (x1 in 0 until shape.width) {
                for (y1 in 0 until shape.height) {
                    if (shape.get(x1, y1) == BlockShape.Block.EMPTY) continue
                    val blockX = x + x1 - shape.originX
                    val blockY = y + y1 - shape.originY
                    // Crack frames sit side by side in one strip, each 16 pixels wide.
                    val blockSprite = TextureRegion(blockCrack, crackFrame*16, 0, 16, 16)
                    batch.draw(blockSprite, (blockX * 16).toFloat(), (blockY * 16).toFloat())
                }
            }
        }

        val hotbarData = ItemData.get(currentHotbarItem)
        if (currentHotbarItem == ItemData.getID("wrench")) {
            val player = PlayerProvider.get()
            // The alpha swings between about 0.53 and 0.87, with a period of about 1.26 seconds
            // (2π × 0.2 s).
            val alpha = (sin(System.nanoTime().toFloat() / 200_000_000) / 6) + 0.7f;
            // The previous color is saved so it can be restored at the end of the wrench pass.
            val prevColor = batch.color.cpy()

            batch.setColor(Color(1f, 1f, 1f, alpha))
            for (y in blockBottom until blockTop)
                for (x in blockLeft until blockRight) {
                    val block = layer.getBlock(x, y)
                    // Checking isOrigin gives only one icon per block, even when the block covers
                    // several cells.
                    if (layer.isOrigin(x, y) && block.canEdit) {
                        val shape = block.shape
                        // Icons are skipped for blocks more than 8 cells (128 pixels) from the
                        // player.
                        if (player.getDistanceToBlock(GridPoint2(x, y)) > 8 * 16) continue

                        // The icon is centered on the shape's center cell, not on its origin cell.
                        val blockCenterX = (x - shape.originX + shape.center.x) * 16f
                        val blockCenterY = (y - shape.originY + shape.center.y) * 16f

                        // Blocks at least 2x2 get the large wrench, offset by 16 pixels; smaller
                        // blocks get the small one, offset by 8.
                        if (shape.width >= 2 && shape.height >= 2) {
                            batch.draw(wrench, blockCenterX-16, blockCenterY-16)
                        } else {
                            batch.draw(wrenchSmall, blockCenterX-8, blockCenterY-8)
                        }
                    }
                }
            batch.setColor(prevColor)
        } else if (currentHotbarItem == ItemData.getID("hand")) {
            blockOutline.render(batch)
        } else if (hotbarData is BlockType && hotbarData.isForeground == isForeground) {
            val gameInput = (GameProvider.get().screen as GameScreen).gameInput!!
            val inputState = gameInput.inputState
            if (inputState is DefaultInputState) {
                val blockX = inputState.blockX
                val blockY = inputState.blockY

                val block: Block = hotbarData.createBlock()
                block.placement = inputState.placement
                // The check here is against the real layer, unlike in renderBuffer, so the same
                // buffered preview is tinted translucent white if the placement is allowed and
                // translucent red if not.
                if (layer.canPlace(blockX, blockY, block)) {
                    batch.setColor(Color(1f, 1f, 1f, 0.5f))
                    blockPreview.render(batch)
                    batch.setColor(Color.WHITE)
                } else {
                    batch.setColor(Color(1f, 0.2f, 0.2f, 0.5f))
                    blockPreview.render(batch)
                    batch.setColor(Color.WHITE)
                }
            }
        }
    }

    /**
     * Draws the overlay of each block over the same visible cell range that render uses.
     */
    fun renderOverlay(camera: OrthographicCamera, batch: MySpriteBatch) {
        val bl = camera.unproject(Vector3(0f, 0f, 0f))
        val tl = camera.unproject(Vector3(0f, Gdx.graphics.height.toFloat(), 0f))
        val br = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), 0f, 0f))
        val tr = camera.unproject(Vector3(Gdx.graphics.width.toFloat(), Gdx.graphics.height.toFloat(), 0f))

        var cameraLeft = minOf(bl.x, tl.x, br.x, tr.x)
        var cameraRight = maxOf(bl.x, tl.x, br.x, tr.x)
        var cameraBottom = minOf(bl.y, tl.y, br.y, tr.y)
        var cameraTop = maxOf(bl.y, tl.y, br.y, tr.y)

        val offset = 0

        var blockLeft = max(0, (cameraLeft.toInt() / 16) - 1 - offset)
        var blockRight = min(layer.width, (cameraRight.toInt() / 16) + 1 + offset)
        var blockBottom = max(0, (cameraBottom.toInt() / 16) - 1 - offset)
        var blockTop = min(layer.height, (cameraTop.toInt() / 16) + 1 + offset)

        for (y in blockBottom until blockTop)
            for (x in blockLeft until blockRight) {
                val block = layer.getBlock(x, y)

                block.renderOverlay(
                    batch,
                    assets,
                    layer,
                    x, y
                )
            }
    }

    /**
     * Only the outline is disposed; the sprites come from the shared assets.
     */
    override fun dispose() {
        blockOutline.dispose()
    }

}
