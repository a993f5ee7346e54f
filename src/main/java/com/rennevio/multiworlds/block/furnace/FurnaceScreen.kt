/*
 * Pop-up that fills three inventories (input, fuel, product) from the message that opens it and
 * lays them out beside the local player's inventory with two progress bars. Clicking an item in
 * any view sends a block-interaction message through the Client. Furnace.onInteraction then moves
 * the items, and its update messages refill these same inventories. The bars poll the Furnace's
 * percentage methods.
 */
package com.rennevio.multiworlds.block.furnace

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.gui.view.GuiPopUp
import com.rennevio.multiworlds.gui.view.item.InventoryView
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.Assets
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.Client
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.provider.PlayerProvider

/**
 * Pop-up showing the player's inventory beside the input, fuel and product of a [Furnace].
 */
class FurnaceScreen(private val world: World, private val furnace:Furnace, message: Message, private val furnacePos: GridPoint2): GuiPopUp() {
    private val events = world.resources[Events::class.java] as Events
    private val assets = world.resources[Assets::class.java] as Assets
    val inventory = Inventory(events)
    val fuel = Inventory(events)
    val product = Inventory(events)

    init {
        // Each Inventory reads its own part of the message in turn, so this order is fixed by the
        // message layout.
        inventory.read(message)
        fuel.read(message)
        product.read(message)

        val currentPlayer = PlayerProvider.get()
        val table = Table()
        // The !! throws if the local player has no inventory.
        table.add(createInventorySide(currentPlayer.inventory!!))
                .width(0f).grow().pad(4f).maxHeight(220f)
        table.add(createFurnaceSide())
                .width(0f).grow().pad(4f).maxHeight(220f)
        build(assets, table, true).prefSize(500f,250f)
    }

    private fun createInventorySide(inventory: Inventory): InventoryView{
        val view = InventoryView(assets, events, inventory)
        createListener(BlockInteractionID.BI_PUT_INVENTORY, view)
        return view
    }

    private fun createFurnaceSide(): Table{
        val inventoryView = InventoryView(assets, events, inventory)
        val fuelView = InventoryView(assets, events, fuel)
        val productView = InventoryView(assets, events, product)

        createListener(BlockInteractionID.BI_TAKE_INVENTORY, inventoryView)
        // The fuel view also sends BI_TAKE_INVENTORY; Furnace tells fuel from input by comparing
        // the item id with its fuelType.
        createListener(BlockInteractionID.BI_TAKE_INVENTORY, fuelView)
        createListener(BlockInteractionID.BI_TAKE_PRODUCT, productView)

        val arrowView = ProgressBar(
            assets.getSprite("furnaceArrow"),
            assets.getSprite("whiteFurnaceArrow"),
            true,
            {
                // getMeltingPercentage gives the part left, so this shows the part done: 0.25 left
                // draws as 0.75.
                1f - furnace.getMeltingPercentage()
            })

        val flameView = ProgressBar(
            assets.getSprite("furnaceFlame"),
            assets.getSprite("whiteFurnaceFlame"),
            false,
            {
                furnace.getFuelPercentage()
            })

        val furnaceTable = Table()
        // The layout has three rows: input on top, then flame, arrow and product, then fuel below.
        furnaceTable.row().center()
        furnaceTable.add(inventoryView).width(50f).right()
        furnaceTable.row()
        furnaceTable.add(flameView).pad(4f).center()
        furnaceTable.add(arrowView).pad(4f)
        furnaceTable.add(productView).width(50f)
        furnaceTable.row()
        furnaceTable.add(fuelView).width(50f).center()
        return furnaceTable
    }

    private fun createListener(interaction: BlockInteractionID, view: InventoryView){
        // The message holds the furnace x, y and the interaction ordinal as shorts, then the item
        // id as a short and the amount as a byte; Furnace.onInteraction reads the last two.
        view.onItemClick = {item, amount ->
            val msg = Message(MessageID.MSG_BLOCK_INTERACTION)
            msg.writeShort(furnacePos.x)
            msg.writeShort(furnacePos.y)
            msg.writeShort(interaction.ordinal)
            msg.writeShort(item.toInt())
            msg.writeByte(amount)
            val client = (world.resources[Client::class.java] as Client)
            client.send(msg)
        }
    }
}
