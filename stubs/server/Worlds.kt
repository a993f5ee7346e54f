// A plain stand-in for the game server, not the real one: worlds kept in memory, generated on
// first use from their name, with the writers for WORLD_DATA, BLOCKS_CHANGE and the PLAYER record.
package stubs.server

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import java.util.Random
import kotlin.math.sin

/** What a placed block keeps beside its id; which fields go on the wire depends on its type. */
class BlockData {
    var label = ""
    var pressed = false
    var public = true
    var on = true
    var note = 0
    /** Achievement block: the column of its icon in the achievements sheet, 0 for the plain sprite. */
    var icon = 0
    var openByDefault = false
    var owner = 0
    val admins = ArrayList<Int>()
    val area = ArrayList<Int>()
    val clothes = ArrayList<Int>()
    var planted = System.currentTimeMillis()
    var releaseAt = 0L
    var presser = 0
    val contents = Inv()
    val fuel = Inv()
    val product = Inv()
}

class Crack(var health: Int, var lastHit: Long)

/** One layer: the id sits at a block's origin cell, every covered cell points at that origin. */
class Layer(val w: Int, val h: Int, val foreground: Boolean) {
    val id = IntArray(w * h)
    val origin = IntArray(w * h) { -1 }
    val placement = ByteArray(w * h)
    val data = HashMap<Int, BlockData>()
    val cracks = LinkedHashMap<Int, Crack>()

    fun inside(x: Int, y: Int) = x in 0 until w && y in 0 until h
    fun index(x: Int, y: Int) = x + y * w

    /** Origin index of the block covering (x, y), or -1 when the cell is empty or outside. */
    fun originAt(x: Int, y: Int) = if (inside(x, y)) origin[index(x, y)] else -1

    fun item(originIndex: Int): Item = Items[id[originIndex]]

    fun footprint(x: Int, y: Int, shape: String): List<Int>? =
        Items.cells(shape).map { (dx, dy) -> if (!inside(x + dx, y + dy)) return null else index(x + dx, y + dy) }

    fun canPlace(x: Int, y: Int, item: Item) =
        footprint(x, y, item.shape)?.all { origin[it] == -1 } ?: false

    fun place(x: Int, y: Int, item: Item, place: Int = 0): BlockData {
        val o = index(x, y)
        footprint(x, y, item.shape)!!.forEach { origin[it] = o }
        id[o] = item.id
        placement[o] = place.toByte()
        return BlockData().also { data[o] = it }
    }

    /** Removes the block whose origin is o, with its open-door cells too. */
    fun remove(o: Int) {
        for (i in origin.indices) if (origin[i] == o) origin[i] = -1
        id[o] = 0
        placement[o] = 0
        data.remove(o)
        cracks.remove(o)
    }
}

class Drop(val id: Int, val x: Float, val y: Float, val item: Int, val amount: Int, val blockedFor: Session?, val blockedUntil: Long)

class Entity(val netId: Int, val type: Int, var x: Float, val y: Float) {
    val x0 = x
    var vx = 12f
    var frame = 0
}

class World(val name: String) {
    val w = 100
    val h = 60
    val fg = Layer(w, h, true)
    val bg = Layer(w, h, false)
    val players = LinkedHashSet<Session>()
    val drops = LinkedHashMap<Int, Drop>()
    val entities = LinkedHashMap<Int, Entity>()
    /** Cell index -> origin index of the crystal that locks it. */
    val locks = HashMap<Int, Int>()
    var worldCrystal = -1
    /** Sideways doors and pressure plates (origin index) -> the players standing in them. */
    val occupants = HashMap<Int, MutableSet<Session>>()
    var spawnX = 0f
    var spawnY = 0f
    private var nextDrop = 1
    private var nextEntity = 1
    var breaks = 0

    fun layer(foreground: Boolean) = if (foreground) fg else bg

    fun others(s: Session) = players.filter { it !== s }

    fun sendAll(m: Message) = players.forEach { it.send(m) }

    fun sendOthers(s: Session, m: Message) = players.forEach { if (it !== s) it.send(m) }

    /** Places a block and sets up the data its type starts with. */
    fun put(layer: Layer, x: Int, y: Int, item: Item, owner: Int, place: Int = 0): BlockData {
        val d = layer.place(x, y, item, place)
        val o = layer.index(x, y)
        when (item.type) {
            "crystal" -> {
                d.owner = owner
                d.public = false
                for (dx in -2..2) for (dy in -1..3) {
                    val c = fg.index(x + dx, y + dy)
                    if (fg.inside(x + dx, y + dy) && c !in locks) { locks[c] = o; d.area += c }
                }
            }
            "world crystal" -> {
                d.owner = owner
                if (worldCrystal == -1) worldCrystal = o
            }
            "mannequin" -> d.label = "Mannequin"
        }
        return d
    }

    /** Removes the block at origin o of a layer, with the locks its crystal held. */
    fun take(layer: Layer, o: Int) {
        val d = layer.data[o]
        if (layer.item(o).type == "crystal" && d != null) d.area.forEach { if (locks[it] == o) locks.remove(it) }
        if (o == worldCrystal && layer.foreground) worldCrystal = -1
        occupants.remove(o)
        layer.remove(o)
    }

    /** The client's hasBlockAccess: locks from crystals, then the world crystal, ranks 1+ pass. */
    fun hasAccess(s: Session, x: Int, y: Int, shape: String): Boolean {
        val a = s.account ?: return false
        if (a.rank >= 1) return true
        for ((dx, dy) in Items.cells(shape)) {
            if (!fg.inside(x + dx, y + dy)) continue
            val lock = locks[fg.index(x + dx, y + dy)] ?: worldCrystal
            if (lock == -1) continue
            val d = fg.data[lock] ?: continue
            if (!(d.public || d.owner == a.id || a.id in d.admins)) return false
        }
        return true
    }

    fun addDrop(x: Float, y: Float, item: Int, amount: Int, blockedFor: Session? = null): Drop {
        val d = Drop(nextDrop++, x, y, item, amount, blockedFor, System.currentTimeMillis() + 2000)
        drops[d.id] = d
        sendAll(if (item == -1) Message(MessageID.MSG_DROP_GEM).apply {
            writeFloat(x); writeFloat(y); writeInt(d.id); writeByte(amount)
        } else Message(MessageID.MSG_CREATE_ITEM).apply {
            writeFloat(x); writeFloat(y); writeInt(d.id); writeShort(item); writeByte(amount)
        })
        return d
    }

    fun spawnEntity(type: Int, x: Float, y: Float): Entity {
        val e = Entity(nextEntity++, type, x, y)
        entities[e.netId] = e
        sendAll(Message(MessageID.MSG_SPAWN_ENTITY).apply { writeInt(e.netId); writeShort(type); writeFloat(x); writeFloat(y) })
        return e
    }

    /** Per-block data, in the order the client's Block.read of that type reads it. */
    fun writeData(m: Message, layer: Layer, o: Int) {
        val d = layer.data[o] ?: BlockData()
        when (layer.item(o).type) {
            "sign", "door" -> m.writeString(d.label)
            "button" -> { m.writeByte(if (d.pressed) 1 else 0); m.writeByte(if (d.public) 1 else 0) }
            "pressure plate" -> m.writeByte(if (d.pressed) 1 else 0)
            "button block" -> m.writeByte(if (d.openByDefault) 1 else 0)
            "lamp" -> { m.writeByte(if (d.on) 1 else 0); m.writeByte(if (d.public) 1 else 0) }
            "note block" -> m.writeByte(d.note)
            "achievement block" -> { m.writeShort(d.icon); m.writeShort(0) }
            "sideways door" -> m.writeByte(if (d.public) 1 else 0)
            "sapling" -> {
                val left = Items[layer.id[o]].growSeconds - (System.currentTimeMillis() - d.planted) / 1000
                m.writeInt(maxOf(0L, left).toInt())
            }
            "furnace" -> {
                // recipe then fuel, max and left in ms: fuel burns while the fuel slot holds some, and
                // melts what lies in the input beside it
                val fuel = if (d.fuel.items.isEmpty()) 0 else 30000
                val recipe = if (d.contents.items.isEmpty()) 0 else fuel / 3
                listOf(recipe, recipe, fuel, fuel).forEach { m.writeInt(it) }
            }
            "mannequin" -> {
                m.writeString(d.label)
                m.writeByte(d.clothes.size)
                d.clothes.forEach { m.writeShort(it) }
            }
            "crystal", "world crystal" -> {
                m.writeInt(d.owner)
                m.writeShort(d.admins.size)
                d.admins.forEach { m.writeInt(it) }
                m.writeByte(if (d.public) 1 else 0)
                if (layer.item(o).type == "crystal") {
                    m.writeShort(d.area.size)
                    d.area.forEach { m.writeShort(it % w); m.writeShort(it / w) }
                } else m.writeString(name)
            }
        }
    }

    /** One layer cell as WORLD_DATA and BLOCKS_CHANGE carry it: the id at origins, 0 elsewhere. */
    private fun writeCell(m: Message, layer: Layer, i: Int) {
        val isOrigin = layer.origin[i] == i
        val id = if (isOrigin) layer.id[i] else 0
        m.writeShort(id)
        if (Items[id].placement != 0) m.writeByte(layer.placement[i])
        if (id != 0) writeData(m, layer, i)
    }

    private fun writeLayer(m: Message, layer: Layer) {
        for (i in 0 until w * h) writeCell(m, layer, i)
        m.writeInt(layer.cracks.size)
        for ((o, c) in layer.cracks) { m.writeShort(o % w); m.writeShort(o / w); m.writeInt(c.health) }
    }

    fun worldData(receiver: Session) = Message(MessageID.MSG_WORLD_DATA).apply {
        writeShort(w)
        writeShort(h)
        writeLayer(this, bg)
        writeLayer(this, fg)
        val items = drops.values.filter { it.item != -1 }
        writeInt(items.size)
        items.forEach { writeFloat(it.x); writeFloat(it.y); writeInt(it.id); writeShort(it.item); writeByte(it.amount) }
        val gems = drops.values.filter { it.item == -1 }
        writeInt(gems.size)
        gems.forEach { writeFloat(it.x); writeFloat(it.y); writeInt(it.id); writeByte(it.amount) }
        val shown = others(receiver)
        writeInt(shown.size)
        shown.forEach { it.writePlayer(this) }
        writeInt(entities.size)
        entities.values.forEach { writeInt(it.netId); writeShort(it.type); writeFloat(it.x); writeFloat(it.y) }
        writeFloat(spawnX)
        writeFloat(spawnY)
    }

    /** BLOCKS_CHANGE for the given origin cells (indexes), both layers each. */
    fun blocksChange(vararg cells: Int) = Message(MessageID.MSG_BLOCKS_CHANGE).apply {
        writeShort(cells.size)
        for (i in cells) {
            writeShort(i % w)
            writeShort(i / w)
            writeCell(this, bg, i)
            writeCell(this, fg, i)
        }
    }

    companion object {
        /**
         * Ground with hills shaped by the name, rock behind it, and near the spawn a flat strip with
         * one block of each block type, a few drops and a slime.
         */
        fun generate(name: String, creator: Int): World {
            val world = World(name)
            val rnd = Random(name.hashCode().toLong())
            val base = 28 + rnd.nextInt(5)
            val phase = rnd.nextDouble() * 6.28
            val amp = 2 + rnd.nextInt(4)
            fun ground(x: Int) = if (x in 2..80) base else base + (amp * sin(x / 5.0 + phase)).toInt() + amp
            with(world) {
                for (x in 0 until w) {
                    val g = ground(x)
                    for (y in 0 until g) {
                        val block = when {
                            y == 0 -> Items.BEDROCK
                            y < g - 5 && rnd.nextInt(4) == 0 -> Items.STONE
                            else -> Items.DIRT
                        }
                        fg.place(x, y, block)
                        bg.place(x, y, Items.ROCK)
                    }
                }
                // the wall of rock behind the spawn
                for (x in 3..6) for (y in base until base + 3) bg.place(x, y, Items.ROCK)
                spawnX = 8 * 16f
                spawnY = base * 16f
                var x = 12
                val showcase = Items.all.filter { it.isBlock && it.id != 0 && it !in listOf(Items.DIRT, Items.STONE, Items.BEDROCK, Items.ROCK) }
                for (item in showcase) {
                    val layer = layer(item.fg)
                    val d = put(layer, x, base, item, creator)
                    when (item.type) {
                        "sign" -> d.label = "Welcome to ~g$name~5!"
                        "door" -> d.label = if (name == "START") "HOME" else "START"
                        "mannequin" -> d.clothes.addAll(listOf(Items.HAT.id, Items.SHIRT.id))
                        "chest", "crafting station" -> { d.contents.add(Items.STICK.id, 5); d.contents.add(Items.COAL.id, 3) }
                        "note block" -> d.note = name.length % 24
                        "achievement block" -> d.icon = 1
                    }
                    x += if (item.type == "sideways door") 4 else if (item.shape == "wide") 3 else 2
                }
                put(fg, 14, base + 5, Items.PLATFORM, creator)
                put(fg, 15, base + 5, Items.PLATFORM, creator)
                addDrop(10 * 16f, base * 16f, Items.STICK.id, 3)
                addDrop(6 * 16f, base * 16f, -1, 1)
                addDrop(5 * 16f, base * 16f, -1, 5)
                spawnEntity(0, 40 * 16f, base * 16f)
            }
            return world
        }
    }
}
