/*
 * Block that moves items between a player and its furnace pop-up in response to interaction
 * messages, and tracks recipe and fuel timing from network data. read turns remaining and total
 * tick counts into absolute start and end times in milliseconds, and getFrame and the two
 * percentage methods compare the clock against them. The pop-up made by createEditGui is kept, so
 * later interactions and inventory updates reach its three inventories.
 */
package com.rennevio.multiworlds.block.furnace

import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.rennevio.multiworlds.block.InteractableBlock
import com.rennevio.multiworlds.constants.BlockInteractionID
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.item.Item
import com.rennevio.multiworlds.item.inventory.Inventory
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message

import java.util.Date

/**
 * A [Furnace] Block is used to melt down items with the fuel of its type.
 */
class Furnace(type:FurnaceType):InteractableBlock(type) {
    private var furnaceScreen: FurnaceScreen? = null
    private val fuelType: Short
        get() = (type as FurnaceType).fuelType
    override val canUse: Boolean = true

    override fun onInteraction(events: Events, player: Player?, pos: GridPoint2, type: BlockInteractionID, message: Message) {
        if (type == BlockInteractionID.BI_PUT_INVENTORY) {
            val itemID = message.readShort()
            val amount = message.read()
            // Items equal to the type's fuelType go into the fuel inventory and all others into
            // the input; with no screen open the target is null.
            Inventory.transport(player?.inventory, furnaceScreen?.let { if(itemID == fuelType) it.fuel else it.inventory}, Item(itemID), amount)
        } else if (type == BlockInteractionID.BI_TAKE_INVENTORY) {
            val itemID = message.readShort()
            val amount = message.read()
            Inventory.transport(furnaceScreen?.let { if(itemID == fuelType) it.fuel else it.inventory}, player?.inventory, Item(itemID), amount)
        } else if (type == BlockInteractionID.BI_TAKE_PRODUCT) {
            val itemID = message.readShort()
            val amount = message.read()
            Inventory.transport(furnaceScreen?.product, player?.inventory, Item(itemID), amount)
        } else if(type == BlockInteractionID.BI_UPDATE_INVENTORY) {
            furnaceScreen?.let{
                // The inventories are read in the same order FurnaceScreen's constructor uses:
                // input, fuel, product.
                it.inventory.readContent(message)
                it.fuel.readContent(message)
                it.product.readContent(message)
            }
        } else{
            super.onInteraction(events, player, pos, type, message)
        }
    }

    override fun onHandUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean): Runnable? {
        if(!firstTime) return null

        return openLoadingScreenAccess(player, pos.x, pos.y)
    }

    override fun createEditGui(world: World, message: Message, pos: GridPoint2): Actor{
        furnaceScreen = FurnaceScreen(world, this, message, pos)
        return furnaceScreen!!
    }

    /* Recipe */
    private var startRecipe = 0L
    private var endRecipe = 0L

    /* Fuel */
    private var startFuel = 0L
    private var endFuel = 0L

    override fun read(message: Message, pos: GridPoint2) {
        // super.read must consume its fields first so the recipe and fuel ints are read from the
        // right place.
        super.read(message, pos)

        /* Recipe */
        val maxTicks = message.readInt().toLong()
        val ticks = message.readInt().toLong()

        // A zero total means no active recipe; Int.MAX_VALUE as a millisecond time is long past,
        // so the recipe reads as finished.
        if(maxTicks == 0L){
            endRecipe = Int.MAX_VALUE.toLong()
            startRecipe = Int.MAX_VALUE.toLong()
        }else{
            // Ticks are added as milliseconds: with maxTicks 2000 and ticks 500 at time 10000, end
            // is 10500 and start is 8500.
            endRecipe = Date().time + ticks
            startRecipe = endRecipe - maxTicks
        }

        /* Fuel */
        val maxFuelTicks = message.readInt().toLong()
        val currentFuelTicks = message.readInt().toLong()

        if(maxFuelTicks == 0L){
            endFuel = Int.MAX_VALUE.toLong()
            startFuel = Int.MAX_VALUE.toLong()
        }else{
            endFuel = Date().time + currentFuelTicks
            startFuel = endFuel - maxFuelTicks
        }
    }

    override fun getFrame(): Int {
        val timeInMS = Date().time
        // With the fuel gone the frame is 0; otherwise it is 1 plus the animation step, giving 1
        // up to type.frames.
        return if(timeInMS >= endFuel) 0 else 1 + ((System.currentTimeMillis() - start) / type.frameLength).toInt() % type.frames
    }

    /* Percentage in Recipe */
    fun getMeltingPercentage(): Float{
        val currentTime = Date().time
        if(currentTime >= endRecipe){
            return 1f
        }else if(currentTime < startRecipe){
            return 1f
        }

        // This is the fraction of the recipe still left: with the times above, at 10000 it is
        // 500/2000 = 0.25.
        return (endRecipe - currentTime).toFloat() / (endRecipe - startRecipe)
    }

    fun getFuelPercentage(): Float{
        val currentTime = Date().time
        if(currentTime >= endFuel){
            return 0f
        }else if(currentTime < startFuel){
            return 1f
        }

        // This is the fraction of fuel remaining, 1 at startFuel and falling to 0 at endFuel.
        return (endFuel - currentTime).toFloat() / (endFuel - startFuel)
    }
}
