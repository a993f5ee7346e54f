/*
 * Registry of every item type, rebuilt from a network message. loadFromMessage reads a short
 * count, then for each item a name and a type string that pick the ItemType subclass, and then
 * lets that object read its own remaining fields, so each record's length depends on its type.
 * Items are stored in read order, so list index equals id, and nameToID maps names back to ids. Id
 * lookups past the end return item 0.
 */
package com.rennevio.multiworlds.data.item

import com.rennevio.multiworlds.block.BlockType
import com.rennevio.multiworlds.block.achievement.AchievementBlockType
import com.rennevio.multiworlds.block.button.ButtonBlockType
import com.rennevio.multiworlds.block.button.ButtonType
import com.rennevio.multiworlds.block.button.PressurePlateType
import com.rennevio.multiworlds.block.checkpoint.CheckpointType
import com.rennevio.multiworlds.block.chest.ChestType
import com.rennevio.multiworlds.block.crystal.CrystalType
import com.rennevio.multiworlds.block.crystal.WorldCrystalType
import com.rennevio.multiworlds.block.door.DoorType
import com.rennevio.multiworlds.block.entrance.EntranceType
import com.rennevio.multiworlds.block.furnace.FurnaceType
import com.rennevio.multiworlds.block.lamp.LampType
import com.rennevio.multiworlds.block.mannequin.MannequinType
import com.rennevio.multiworlds.block.music.NoteBlockType
import com.rennevio.multiworlds.block.music.RestBlockType
import com.rennevio.multiworlds.block.sapling.SaplingType
import com.rennevio.multiworlds.block.sidewaysdoor.SidewaysDoorType
import com.rennevio.multiworlds.block.sign.SignType
import com.rennevio.multiworlds.block.spring.SpringType
import com.rennevio.multiworlds.block.timer.TimerBlockType
import com.rennevio.multiworlds.block.unstable.UnstableBlockType
import com.rennevio.multiworlds.item.ClothingType
import com.rennevio.multiworlds.item.ItemType
import com.rennevio.multiworlds.item.tool.ConsumableType
import com.rennevio.multiworlds.item.tool.HandType
import com.rennevio.multiworlds.item.tool.ToolType
import com.rennevio.multiworlds.item.tool.WrenchType
import com.rennevio.multiworlds.util.networking.message.Message

import kotlin.jvm.JvmStatic

object ItemData {
    private var items = mutableListOf<ItemType>()
    private var nameToID = mutableMapOf<String, Short>()

    private fun createItemType(id: Short, msg: Message): ItemType {
        /* Create item type according to read values */
        val name = msg.readString()
        // Unrecognized type strings fall through to BlockType; "chest" and "crafting station"
        // share ChestType, and "key" yields ConsumableType.
        val type = msg.readString()

        return when (type) {
            "item" -> ItemType(id, name)
            "hand" -> HandType(id, name)
            "tool" -> ToolType(id, name)
            "clothing" -> ClothingType(id, name)
            "wrench" -> WrenchType(id, name)
            "key" -> ConsumableType(id, name)
            "entrance" -> EntranceType(id, name)
            "sign" -> SignType(id, name)
            "checkpoint" -> CheckpointType(id, name)
            "spring" -> SpringType(id, name)
            "button" -> ButtonType(id, name)
            "pressure plate" -> PressurePlateType(id, name)
            "chest", "crafting station" -> ChestType(id, name)
            "furnace" -> FurnaceType(id, name)
            "note block" -> NoteBlockType(id, name)
            "rest block" -> RestBlockType(id, name)
            "timer block" -> TimerBlockType(id, name)
            "button block" -> ButtonBlockType(id, name)
            "mannequin" -> MannequinType(id, name)
            "achievement block" -> AchievementBlockType(id, name)
            "crystal" -> CrystalType(id, name)
            "world crystal" -> WorldCrystalType(id, name)
            "lamp" -> LampType(id, name)
            "sapling" -> SaplingType(id, name)
            "unstable" -> UnstableBlockType(id, name)
            "door" -> DoorType(id, name)
            "sideways door" -> SidewaysDoorType(id, name)
            else -> BlockType(id, name)
        }
    }

    fun loadFromMessage(message: Message) {
        // Fresh collections replace the old ones, so a reload discards every previous item and
        // name.
        items = ArrayList()
        nameToID = mutableMapOf()

        // A count of zero or less leaves the registry empty, and every later get call then fails
        // on items[0].
        val numberOfItems = message.readShort().toInt()

        for (id in 0 until numberOfItems) {
            val itemType = createItemType(id.toShort(), message)
            // If two items share a name, the later id wins in this map.
            nameToID[itemType.name] = itemType.id

            /* Have item read itself from packet */
            itemType.read(message)

            items.add(itemType)
        }
    }

    @JvmStatic
    operator fun get(itemID: Short) = if (itemID >= items.size) items[0] else items[itemID.toInt()]

    @JvmStatic
    fun getBlock(blockID: Short) = if (blockID >= items.size) items[0] as BlockType else items[blockID.toInt()] as BlockType

    @JvmStatic
    fun size() = items.size

    /**
     * Throws NullPointerException for a name that was not in the last loaded message.
     */
    fun getID(name: String) = nameToID[name]!!
}
