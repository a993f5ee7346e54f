package com.rennevio.multiworlds.item

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.GridPoint2
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.rennevio.multiworlds.constants.ToolKind
import com.rennevio.multiworlds.data.animation.AnimationFrame
import com.rennevio.multiworlds.data.animation.SpriteAnimation
import com.rennevio.multiworlds.data.item.icon.ItemIcon
import com.rennevio.multiworlds.ecs.entity.World
import com.rennevio.multiworlds.entity.player.Player
import com.rennevio.multiworlds.util.manager.SpriteManager
import com.rennevio.multiworlds.util.networking.message.Message

/**
 * This class represents the blueprints of items, holding the data shared by all items of one type.
 * Instances of items are represented by the [Item] class.
 * @param id is a unique identifier to an item type.
 * @param name is the display name of a particular itemType.
 */
open class ItemType(
    val id: Short,
    val name: String
) {
    /**
     * Path to the inventory sprite of this item.
     */
    var iconPath: String? = null
    private var clothingSpritePath: String? = null
    private var clothingSpritePath2: String? = null

    var clothingAnimation: List<AnimationFrame>? = null
    var clothingAnimation2: List<AnimationFrame>? = null

    /**
     * This throws at construction if no "default" icon is registered.
     */
    var icon: ItemIcon = ItemIcon.get("default")!!

    var toolKind: ToolKind = ToolKind.NONE

    /**
     * The order that is used to sort items.
     */
    var order = 0

    var rarity = 0

    /**
     * Method to be called when the player uses the current selected item in the world.
     * @param world The world they are in.
     * @param player The player who used the item.
     * @param firstTime Whether this is the first use.
     * @param pos The position the item is used at.
     * @return A runnable that supplies the functionality of the operation.
     */
    open fun onUse(world: World, player: Player, pos: GridPoint2, firstTime: Boolean = true) : Runnable? = Runnable {}

    open fun read(message: Message) {
        order = message.readShort().toInt()
        // Rarity arrives as a float and is truncated toward zero, e.g. 2.9 becomes 2.
        rarity = message.readFloat().toInt()

        iconPath = message.readString()
        // An empty string on the wire means no path. It becomes null so later null checks skip it.
        if (iconPath == "") iconPath = null

        clothingSpritePath = message.readString()
        if (clothingSpritePath == "") clothingSpritePath = null

        clothingSpritePath2 = message.readString()
        if (clothingSpritePath2 == "") clothingSpritePath2 = null

        // The byte is an ordinal into ToolKind. Id 0, which Item uses by default, is always forced
        // to NONE.
        toolKind = ToolKind.values()[message.readByte().toInt()]
        if (id.toInt() == 0)
            toolKind = ToolKind.NONE

        // An empty name keeps the default icon. A name missing from ItemIcon throws.
        message.readString().let {
            if (it != "")
                icon = ItemIcon[it]!!
        }
    }

    /**
     * Packs the sprites used by this item type.
     */
    open fun pack(sm: SpriteManager) {
        sm.pack(iconPath)
        // Clothing paths name JSON descriptors. The sheet packed is the same path with ".png",
        // e.g. "hat.json" becomes "hat.png".
        clothingSpritePath?.let { sm.pack(it.replace(".json", ".png")) }
        clothingSpritePath2?.let { sm.pack(it.replace(".json", ".png")) }
    }

    fun afterPacking(sm: SpriteManager) {
        // The JSON is read from defaultPack/sprites plus the stored path. A missing file makes the
        // parse throw.
        clothingSpritePath?.let { value ->
            val anim = SpriteAnimation(sm,
                    JsonReader().parse(
                            Gdx.files.internal("defaultPack/sprites/$value")
                    ))
            clothingAnimation = anim.animation
        }

        clothingSpritePath2?.let { value ->
            val anim = SpriteAnimation(
                sm,
                JsonReader().parse(
                    Gdx.files.internal("defaultPack/sprites/$value")
                )
            )

            clothingAnimation2 = anim.animation
        }
    }

}
