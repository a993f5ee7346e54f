// A plain stand-in for the game server, not the real one: the item table it sends, plus the
// recipes, shop rows, sounds, particles and entities it names. The asset files under assets/data and
// assets/defaultPack must agree with these tables (names, shapes, update types, icons, sprite paths).
package stubs.server

import com.rennevio.multiworlds.util.networking.message.Message

/** One entry of the item table, written in the order of the client's ItemType and BlockType readers. */
class Item(val id: Int, val name: String, val type: String) {
    var order = id
    var rarity = 1f
    var icon = ""
    var cloth = ""
    var cloth2 = ""
    var toolKind = NONE
    var iconName = ""
    // tool
    var damage = 0
    var range = 0f
    // clothing
    var group = 0
    // block
    var health = 30
    var shape = ""
    var placement = 0
    var fg = true
    var solid = false
    var collision = ""
    var effect = ""
    var sprite = ""
    var frames = 1
    var frameLength = 100
    var buttonGroup = 0
    var update = ""
    var light = floatArrayOf(0f, 0f, 0f)
    var transparency = 1f
    var destroySound = ""
    var walkSound = ""
    // extra block fields by type
    var fuel = 0
    var duration = 0.5f
    var growSeconds = 120
    var openShape = ""

    val isBlock get() = type !in listOf("item", "hand", "tool", "clothing", "wrench", "key")

    fun write(m: Message) {
        m.writeString(name)
        m.writeString(type)
        m.writeShort(order)
        m.writeFloat(rarity)
        m.writeString(icon)
        m.writeString(cloth)
        m.writeString(cloth2)
        m.writeByte(toolKind)
        m.writeString(iconName)
        when (type) {
            "tool" -> { m.writeInt(damage); m.writeFloat(range) }
            "clothing" -> m.writeByte(group)
            "item", "hand", "wrench", "key" -> {}
            else -> {
                m.writeInt(health)
                m.writeString(shape)
                m.writeByte(placement)
                m.writeByte(if (fg) 1 else 0)
                m.writeByte(if (solid) 1 else 0)
                m.writeString(collision)
                m.writeString(effect)
                m.writeString(sprite)
                m.writeInt(frames)
                m.writeInt(frameLength)
                m.writeInt(0) // frame delta x: 0,0 keeps shape width * 16
                m.writeInt(0)
                m.writeInt(buttonGroup)
                m.writeString(update)
                light.forEach { m.writeFloat(it) }
                m.writeFloat(transparency)
                m.writeString(destroySound)
                m.writeString(walkSound)
                when (type) {
                    "furnace" -> m.writeShort(fuel)
                    "rest block", "note block" -> m.writeFloat(duration)
                    "sapling" -> m.writeInt(growSeconds)
                    "sideways door" -> m.writeString(openShape)
                }
            }
        }
    }

    companion object {
        const val PICKAXE = 0
        const val CHISEL = 3
        const val SWORD = 4
        const val NONE = 5
    }
}

class Recipe(val id: Int, val product: Int, val amount: Int, val ingredients: List<Pair<Int, Int>>) {
    fun write(m: Message) {
        m.writeShort(id)
        m.writeShort(product)
        m.writeByte(amount)
        m.writeByte(ingredients.size)
        for ((item, n) in ingredients) { m.writeShort(item); m.writeByte(n) }
    }
}

/** Item amounts in insertion order; written as the client's INVENTORY (stacks of at most 255). */
class Inv {
    val items = LinkedHashMap<Int, Int>()
    fun count(id: Int) = items[id] ?: 0
    fun add(id: Int, n: Int) { if (id > 0 && n > 0) items[id] = count(id) + n }
    fun remove(id: Int, n: Int): Int {
        val taken = minOf(n, count(id))
        if (taken <= 0) return 0
        if (count(id) == taken) items.remove(id) else items[id] = count(id) - taken
        return taken
    }
    fun write(m: Message, minSlots: Int) {
        val stacks = ArrayList<Pair<Int, Int>>()
        for ((id, n) in items) { var left = n; while (left > 0) { stacks += id to minOf(left, 255); left -= 255 } }
        val slots = maxOf(minSlots, stacks.size)
        m.writeShort(slots)
        for (i in 0 until slots) {
            val (id, n) = stacks.getOrElse(i) { 0 to 0 }
            m.writeShort(id)
            m.writeByte(n)
        }
    }
}

object Items {
    val all = ArrayList<Item>()

    private fun add(name: String, type: String, init: Item.() -> Unit = {}) =
        Item(all.size, name, type).apply(init).also { all += it }

    /** A block whose sprite (and icon) is blocks/<name>.png; the PNG is frames * shape width cells wide. */
    private fun block(name: String, type: String = "block", init: Item.() -> Unit = {}) = add(name, type) {
        sprite = "blocks/${name.replace(' ', '_')}.png"
        icon = sprite
        update = "single"
        destroySound = "dig"
        init()
    }

    private fun tool(name: String, kind: Int, dmg: Int) = add(name, "tool") {
        icon = "tools/$name.png"; iconName = "big"; toolKind = kind; damage = dmg; range = 4f
    }

    private fun clothing(name: String, g: Int, second: Boolean = false) = add(name, "clothing") {
        icon = "clothes/$name.png"; cloth = "clothes/$name.json"; group = g
        if (second) cloth2 = "clothes/${name}_back.json"
    }

    // id 0 is the empty cell: no sprite, no collision, lets light through
    val AIR = add("air", "block") { health = 0 }
    val HAND = add("hand", "hand") { icon = "tools/hand.png"; iconName = "big" }
    val FIST = tool("fist", Item.NONE, 3)
    val WRENCH = add("wrench", "wrench") { icon = "tools/wrench.png"; iconName = "big" }
    val PICKAXE = tool("pickaxe", Item.PICKAXE, 6)
    val CHISEL = tool("chisel", Item.CHISEL, 6)
    val SWORD = tool("sword", Item.SWORD, 10)
    val UNDERSHIRT = clothing("undershirt", 1)
    val UNDERPANTS = clothing("underpants", 2)
    val HAIR = clothing("hair", 0)
    val SHIRT = clothing("shirt", 1, second = true)
    val PANTS = clothing("pants", 2)
    val SHOES = clothing("shoes", 3)
    val WINGS = clothing("wings", 4)
    val HAT = clothing("hat", 5, second = true)
    val SCARF = clothing("scarf", 6)
    val GLASSES = clothing("glasses", 7)
    val STICK = add("stick", "item") { icon = "items/stick.png" }
    val COAL = add("coal", "item") { icon = "items/coal.png" }
    val KEY = add("gem key", "key") { icon = "items/gem_key.png" }

    // plain blocks
    val DIRT = block("dirt") { solid = true; collision = "normal"; transparency = 0f; walkSound = "step" }
    val STONE = block("stone") { health = 60; solid = true; collision = "normal"; transparency = 0f; toolKind = Item.PICKAXE }
    val BEDROCK = block("bedrock") { health = 0; solid = true; collision = "normal"; transparency = 0f }
    val ROCK = block("rock") { fg = false; toolKind = Item.CHISEL; transparency = 0.4f }
    val TORCH = block("torch") { health = 6; light = floatArrayOf(1f, 0.8f, 0.5f) }
    val PLATFORM = block("platform") { collision = "platform" }

    // one item for every block type string the client maps
    val DOOR = block("door", "door") { shape = "door"; iconName = "tall" }
    val ENTRANCE = block("entrance", "entrance") { shape = "door"; frames = 6; iconName = "tall"; health = 0 }
    val SIGN = block("sign", "sign")
    val CHECKPOINT = block("checkpoint", "checkpoint") { frames = 2 }
    // not solid: the player sinks into it down to the block under it, which launches them
    val SPRING = block("spring", "spring") { effect = "spring"; frames = 3 }
    val BUTTON = block("button", "button") { frames = 2; buttonGroup = 1 }
    val PLATE = block("pressure plate", "pressure plate") { frames = 2; buttonGroup = 1 }
    val CHEST = block("chest", "chest")
    val STATION = block("crafting station", "crafting station") { shape = "wide"; iconName = "wide" }
    val FURNACE = block("furnace", "furnace") { frames = 2; fuel = COAL.id; light = floatArrayOf(0.6f, 0.3f, 0.1f) }
    val NOTE = block("note block", "note block") { solid = true; collision = "normal"; effect = "note" }
    val REST = block("rest block", "rest block") { solid = true; collision = "normal" }
    val TIMER = block("timer block", "timer block") { collision = "timed"; solid = true; frames = 4; frameLength = 500 }
    val BLACK_TIMER = block("black timer block", "timer block") { collision = "timed"; solid = true; frames = 4; frameLength = 500 }
    val BUTTON_BLOCK = block("button block", "button block") { collision = "normal"; solid = true; buttonGroup = 1 }
    val MANNEQUIN = block("mannequin", "mannequin") { shape = "door"; iconName = "tall" }
    val ACHIEVEMENT = block("achievement block", "achievement block")
    val CRYSTAL = block("crystal", "crystal") { frames = 4; health = 90 }
    val WORLD_CRYSTAL = block("world crystal", "world crystal") { frames = 4; health = 90 }
    val LAMP = block("lamp", "lamp") { frames = 2; light = floatArrayOf(1f, 1f, 0.8f) }
    val SAPLING = block("sapling", "sapling") { growSeconds = 120 }
    val UNSTABLE = block("unstable block", "unstable") { collision = "normal"; solid = true; frames = 2 }
    val SIDEWAYS_DOOR = block("sideways door", "sideways door") {
        shape = "sideways door"; openShape = "sideways door open"; frames = 7; collision = "door"; iconName = "tall"
    }
    // one block for each collision effect the client knows but no type above carries
    val SLIME = block("slime") { solid = true; collision = "normal"; effect = "slime" }
    val ICE = block("ice") { solid = true; collision = "normal"; effect = "slippery" }
    /** Mirrored: placement 1 leans on the block to its left, 0 on the block to its right. */
    val SIDEWAYS_SPRING = block("sideways spring", "spring") { effect = "sideways spring"; placement = 1; frames = 3 }
    // blocks that hurt (fire) and kill (death) a player touching them
    val LAVA = block("lava") { solid = true; collision = "normal"; effect = "fire"; light = floatArrayOf(1f, 0.5f, 0.2f) }
    val SPIKES = block("spikes") { solid = true; collision = "normal"; effect = "death" }

    /**
     * Shapes by name, rows listed top row first ('o' origin, 'r' reference). data/blockShapes.json
     * holds the same.
     */
    val shapes = mapOf(
        "default" to listOf("o"),
        "wide" to listOf("or"),
        "door" to listOf("r", "o"),
        "sideways door" to listOf("r", "r", "r", "o"),
        "sideways door open" to listOf("rr", "rr", "rr", "or"),
    )

    /** The cells (dx, dy) a shape covers, relative to its origin; y grows upwards. */
    fun cells(shape: String): List<Pair<Int, Int>> {
        val rows = shapes[shape.ifEmpty { "default" }] ?: shapes.getValue("default")
        val h = rows.size
        var ox = 0
        var oy = 0
        val raw = ArrayList<Pair<Int, Int>>()
        for ((r, row) in rows.withIndex()) for ((x, c) in row.withIndex()) {
            val y = h - 1 - r
            if (c == 'o') { ox = x; oy = y }
            if (c == 'o' || c == 'r') raw += x to y
        }
        return raw.map { (x, y) -> x - ox to y - oy }
    }

    operator fun get(id: Int): Item = all.getOrElse(id) { AIR }

    fun byName(name: String) = all.firstOrNull { it.name.equals(name, ignoreCase = true) }

    fun itemData(): Message = Message(com.rennevio.multiworlds.constants.MessageID.MSG_ITEM_DATA).apply {
        writeShort(all.size)
        all.forEach { it.write(this) }
    }

    /** Recipes in unlock order; a new account knows the first three. */
    val recipes = listOf(
        Recipe(0, TORCH.id, 4, listOf(STICK.id to 1, COAL.id to 1)),
        Recipe(1, SIGN.id, 1, listOf(STICK.id to 2, DIRT.id to 2)),
        Recipe(2, CHEST.id, 1, listOf(DIRT.id to 5)),
        Recipe(3, LAMP.id, 1, listOf(TORCH.id to 2, STONE.id to 1)),
        Recipe(4, PLATFORM.id, 4, listOf(STICK.id to 2)),
    )

    /** Shop rows: item and price in gems. */
    val shop = listOf(TORCH to 10, CHEST to 50, LAMP to 25, PICKAXE to 100, HAT to 40, KEY to 15)

    /** Sound names in the order of defaultPack/sounds.yaml (PLAY_SOUND sends the position). */
    val sounds = listOf("placeBlock", "swoosh", "itemPop", "checkpoint", "lavaHit", "hurt", "spring", "openDoor",
        "closeDoor", "platformDestroy", "rocksCrumble", "gainCrystal", "dig", "step") +
        listOf("C4", "Cs4", "D4", "Ds4", "E4", "F4", "Fs4", "G4", "Gs4", "A4", "As4", "B4",
            "C5", "Cs5", "D5", "Ds5", "E5", "F5", "Fs5", "G5", "Gs5", "A5", "As5", "B5").map { "note$it" }

    /** Particle names in the order of defaultPack/particles.yaml. */
    val particles = listOf("sparkle", "smoke")

    /** Entity names in the order of data/entity.json. */
    val entities = listOf("slime", "bird")
}
