// A plain stand-in for the game server, not the real one: one connected client, its account and
// world, and the answer to each message it sends. Every handler runs while holding Server.lock.
package stubs.server

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.constants.MessageID.*
import com.rennevio.multiworlds.util.networking.message.Message
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlin.math.floor

fun msg(id: MessageID, body: Message.() -> Unit = {}) = Message(id).apply(body)

/** A world name as typed: 1 to 24 letters, digits or '_', kept upper case; null when not valid. */
fun worldName(text: String?): String? {
    val name = text?.trim()?.uppercase() ?: return null
    return if (name.length in 1..24 && name.all { it in 'A'..'Z' || it in '0'..'9' || it == '_' }) name else null
}

class Session(private val socket: Socket) {
    private val queue = LinkedBlockingQueue<ByteArray>()
    @Volatile var closed = false
    var account: Account? = null
    var world: World? = null
    /** The world a JOIN_WORLD named, until the client asks for its WORLD_DATA. */
    var joining: String? = null
    var x = 0f
    var y = 0f
    var viewState = 0
    var positionId = 0
    private var lastWorld = "START"
    private var form: ((Int, Message) -> Unit)? = null
    private var uiInventory: ((Int, Int, Int) -> Unit)? = null
    private var zones = setOf<Int>()
    private var checkpoint = -1
    private var lastEntity = -1
    val pid get() = account?.id ?: 0
    val name get() = account?.name ?: "?"

    init {
        // Writes leave through a queue, so a slow client never holds up the others.
        thread(isDaemon = true, name = "writer ${socket.port}") {
            try {
                val out = BufferedOutputStream(socket.getOutputStream())
                while (true) {
                    val bytes = queue.take()
                    if (bytes.isEmpty()) break
                    out.write(bytes)
                    if (queue.isEmpty()) out.flush()
                }
            } catch (e: Exception) {
                close()
            }
        }
    }

    fun send(m: Message) {
        if (closed) return
        if (queue.size > 50000) {
            Server.log("$name does not read its messages; closing")
            close()
            return
        }
        queue.put(ByteArrayOutputStream().also { m.writeTo(it) }.toByteArray())
    }

    fun close() {
        closed = true
        queue.offer(ByteArray(0))
        runCatching { socket.close() }
    }

    private fun serverChat(text: String) = send(msg(MSG_SERVER_CHAT) { writeString(text) })

    /** The world this client plays in, or null while it is outside one or still joining. */
    private fun inWorld() = if (joining != null) null else world

    fun writePlayer(m: Message) {
        val a = account!!
        m.writeInt(a.id)
        m.writeString(a.name)
        m.writeFloat(x)
        m.writeFloat(y)
        m.writeByte(a.skin)
        m.writeByte(a.rank)
        writeLooks(m, a)
    }

    private fun writeLooks(m: Message, a: Account) {
        a.clothes.forEach { m.writeShort(it) }
        m.writeShort(a.effects.size)
        a.effects.forEach { m.writeShort(it) }
    }

    fun handle(m: Message) {
        when (m.id) {
            MSG_DOWNLOAD_FILE -> downloadFile(m.readInt())
            MSG_ITEM_DATA -> send(Items.itemData())
            MSG_REGISTER -> {
                val (user, email, password) = Triple(m.readString(), m.readString(), m.readString())
                val a = Server.register(user.trim(), email.trim(), password)
                if (a == null) send(msg(MSG_REGISTER_REJECT)) else logIn(a, MSG_REGISTER)
            }
            MSG_LOGIN -> {
                val (user, password) = m.readString() to m.readString()
                val a = Server.accounts[user.trim().lowercase()]
                if (a == null || a.password != password) {
                    serverChat("~rWrong name or password.")
                    send(msg(MSG_LOGIN_REJECT))
                } else logIn(a, MSG_LOGIN)
            }
            else -> if (account != null) handleLoggedIn(m)
        }
    }

    private fun downloadFile(clientVersion: Int) {
        if (clientVersion >= Server.FILE_VERSION) {
            send(msg(MSG_DOWNLOAD_FILE) { writeByte(1) })
            return
        }
        val dir = Server.filesDir
        val files = dir?.walkTopDown()?.filter { it.isFile }?.sortedBy { it.path }?.toList() ?: emptyList()
        send(msg(MSG_DOWNLOAD_FILE) {
            writeByte(0)
            writeInt(Server.FILE_VERSION)
            writeInt(files.size)
            for (f in files) {
                writeString(f.relativeTo(dir!!).invariantSeparatorsPath)
                writeBytes(f.readBytes())
            }
        })
    }

    private fun logIn(a: Account, reply: MessageID) {
        logout()
        a.session?.let { old -> old.logout(); old.close() }
        account = a
        a.session = this
        positionId = 0
        Server.log("${a.name} (id ${a.id}) logged in")
        send(msg(reply) {
            writeInt(a.id)
            writeString(a.name)
            writeInt(a.gems)
            writeByte(a.skin)
            writeByte(a.rank)
            a.inv.write(this, a.slots)
            writeLooks(this, a)
            writeShort(a.recipes.size)
            a.recipes.forEach { it.write(this) }
            writeByte(if (a.quest) 1 else 0)
            writeByte(if (a.rewards) 1 else 0)
        })
    }

    fun logout() {
        leaveWorld()
        account?.let {
            if (it.session === this) it.session = null
            Server.log("${it.name} logged out")
        }
        account = null
    }

    private fun leaveWorld() {
        val w = world
        joining = null
        form = null
        uiInventory = null
        if (w == null) return
        w.players.remove(this)
        w.sendAll(msg(MSG_PLAYER_LEAVE) { writeInt(pid) })
        zones.forEach { leaveZone(w, it) }
        zones = emptySet()
        checkpoint = -1
        world = null
    }

    /** Sends JOIN_WORLD; the world itself goes out when the client asks for WORLD_DATA. */
    fun joinWorld(name: String) {
        leaveWorld()
        joining = name
        lastWorld = name
        send(msg(MSG_JOIN_WORLD) { writeString(name) })
    }

    private fun teleport(tx: Float, ty: Float) {
        positionId++
        x = tx
        y = ty
        send(msg(MSG_TELEPORT) { writeFloat(tx); writeFloat(ty) })
    }

    private fun accept(body: Message.() -> Unit = {}) = send(msg(MSG_EVENT_ACCEPT, body))

    private fun handleLoggedIn(m: Message) {
        val a = account!!
        when (m.id) {
            MSG_ONLINE_WORLDS -> if (world == null && joining == null) worldList()
            MSG_CLICK_UI_BUTTON -> { val n = m.readShort().toInt(); form?.invoke(n, m) }
            MSG_WORLD_DATA -> {
                val name = joining ?: return
                val w = Server.world(name, a.id)
                joining = null
                world = w
                x = w.spawnX
                y = w.spawnY
                send(w.worldData(this))
                w.players += this
                w.sendOthers(this, msg(MSG_PLAYER_JOIN) { writePlayer(this) })
                for ((o, occupants) in w.occupants) if (occupants.isNotEmpty() && w.fg.item(o).type == "sideways door")
                    send(msg(MSG_OPEN_DOOR) { writeShort(o % w.w); writeShort(o / w.w) })
                Server.log("${a.name} joined world $name (${w.players.size} there)")
            }
            MSG_LEAVE_WORLD -> { leaveWorld(); send(msg(MSG_LEAVE_WORLD)) }
            MSG_LOGOUT -> logout()
            MSG_AUTO_BAN -> {
                Server.log("${a.name} sent AUTO_BAN for ${m.readInt()} s; closing the connection")
                logout()
                close()
            }
            MSG_POS -> position(m.readFloat(), m.readFloat(), m.readInt(), m.readInt())
            MSG_PLACE_BLOCK -> placeBlock(m.readShort().toInt(), m.readShort().toInt(), m.readShort().toInt(), m.readByte().toInt())
            MSG_USE_ITEM -> useItem(m.readShort().toInt(), m.readShort().toInt(), m.readShort().toInt())
            MSG_ATTACK -> {
                m.readShort(); m.readByte()
                val (bx, by) = m.readShort() * 16f + 8 to m.readShort() * 16f + 8
                val w = inWorld() ?: return
                accept()
                for (e in w.entities.values) if (Math.abs(e.x - bx) < 32 && Math.abs(e.y - by) < 32)
                    w.sendAll(msg(MSG_ENTITY_DAMAGE) { writeInt(e.netId) })
            }
            MSG_CRAFT -> {
                val (recipeId, times) = m.readShort().toInt() to (m.readByte().toInt() and 0xff)
                inWorld() ?: return
                accept()
                val r = a.recipes.firstOrNull { it.id == recipeId } ?: return
                if (r.ingredients.all { (item, n) -> a.inv.count(item) >= n * times }) {
                    r.ingredients.forEach { (item, n) -> a.inv.remove(item, n * times) }
                    a.inv.add(r.product, r.amount * times)
                }
            }
            MSG_RESPAWN -> {
                val w = inWorld() ?: return
                positionId++
                if (checkpoint >= 0 && w.fg.origin[checkpoint] == checkpoint && w.fg.item(checkpoint).type == "checkpoint") {
                    x = checkpoint % w.w * 16f
                    y = checkpoint / w.w * 16f
                } else {
                    x = w.spawnX
                    y = w.spawnY
                }
                accept { writeFloat(x); writeFloat(y); writeInt(positionId) }
            }
            MSG_CHAT -> chat(m.readString().trim())
            MSG_SHOP_ITEMS -> send(msg(MSG_SHOP_ITEMS) {
                writeInt(Items.shop.size)
                for ((item, cost) in Items.shop) {
                    writeShort(item.id); writeString(item.name); writeString("A ${item.type}"); writeInt(cost)
                }
            })
            MSG_SHOP_BUY -> {
                val (item, cost) = Items.shop.getOrNull(m.readShort().toInt()) ?: return
                if (a.gems < cost) {
                    send(msg(MSG_ADD_MANA) { writeInt(cost) }) // the client took the gems already; give them back
                    serverChat("~rNot enough gems.")
                    return
                }
                a.gems -= cost
                a.inv.add(item.id, 1)
                send(msg(MSG_ADD_ITEM) { writeShort(item.id); writeByte(1) })
            }
            MSG_DROP_ITEM -> {
                val (item, amount) = m.readShort().toInt() to (m.readByte().toInt() and 0xff)
                val w = inWorld()
                val got = if (w == null) 0 else a.inv.remove(item, amount)
                if (got > 0) {
                    send(msg(MSG_REMOVE_ITEM) { writeShort(item); writeByte(got) })
                    val ahead = if (viewState and 2 != 0) 28f else -22f
                    w!!.addDrop(x + ahead, y, item, got, blockedFor = this)
                }
                send(msg(MSG_CLOSE_UI))
            }
            MSG_DESTROY_ITEM -> {
                val (item, amount) = m.readShort().toInt() to (m.readByte().toInt() and 0xff)
                val got = a.inv.remove(item, amount)
                if (got > 0) send(msg(MSG_DESTROY_ITEM) { writeShort(item); writeByte(got) })
                send(msg(MSG_CLOSE_UI))
            }
            MSG_ITEM_INFO -> {
                val item = Items[m.readShort().toInt()]
                form = null
                send(openUi(table(itemSlot(item.id), label("~w${item.name}"), label(describe(item)),
                    label("You have ${a.inv.count(item.id)}."), button("Close"))))
            }
            MSG_BLOCK_INTERACTION -> furnace(m)
            MSG_UI_INVENTORY -> {
                val (n, item) = m.readShort().toInt() to m.readShort().toInt()
                uiInventory?.invoke(n, item, m.readByte().toInt() and 0xff)
            }
            MSG_SWITCH_CLOTHING -> {
                val item = Items[m.readShort().toInt()]
                if (item.type != "clothing") return
                a.clothes[item.group] = if (a.clothes[item.group] == item.id) 0 else item.id
                inWorld()?.sendAll(msg(MSG_SWITCH_CLOTHING) { writeInt(a.id); writeShort(item.id) })
            }
            MSG_CHANGE_SKIN_COLOR -> {
                val color = m.readByte().toInt()
                if (color !in 0..5) return
                a.skin = color
                inWorld()?.sendAll(msg(MSG_CHANGE_SKIN_COLOR) { writeInt(a.id); writeByte(color) })
            }
            MSG_REWARD -> {
                form = null
                if (a.rewards) {
                    a.rewards = false
                    a.gems += 25
                    a.inv.add(Items.TORCH.id, 5)
                    send(openUi(table(label("~gA reward for you"), itemSlot(Items.TORCH.id),
                        label("5 torches and 25 gems"), button("Thanks"))))
                    send(msg(MSG_ADD_MANA) { writeInt(25) })
                    send(msg(MSG_ADD_ITEM) { writeShort(Items.TORCH.id); writeByte(5) })
                } else send(openUi(table(label("No reward right now."), button("OK"))))
                send(msg(MSG_NO_REWARD))
            }
            MSG_EDIT_PLAYER -> {
                val pid = m.readInt()
                val other = Server.accounts.values.firstOrNull { it.id == pid }
                form = null
                send(openUi(if (other == null) table(label("No such player."), button("Close")) else table(
                    label("~w${other.name}"),
                    label("Rank ${other.rank}, skin ${other.skin}, ${other.session?.world?.name?.let { "in $it" } ?: "offline"}"),
                    button("Close"))))
            }
            else -> {}
        }
    }

    private fun describe(item: Item) = when {
        item.type == "tool" -> "A tool: damage ${item.damage}, range ${item.range.toInt()}."
        item.type == "clothing" -> "Clothing, worn in group ${item.group}."
        item.isBlock -> "A ${item.type} block: health ${item.health}${if (item.fg) "" else ", background"}."
        else -> "A ${item.type}."
    }

    private fun worldList() {
        val names = Server.worlds.keys.toList()
        val rows = arrayListOf(label("~5Choose a world"), textField(lastWorld), button("Join"))
        if (names.isNotEmpty()) rows += label("Worlds so far:")
        names.forEach { rows += groupButton(label("$it (${Server.worlds[it]!!.players.size})")) }
        form = { n, m ->
            val typed = m.readString()
            val name = worldName(if (n == 0) typed else names.getOrNull(n - 1))
            if (name == null) serverChat("~rA world name is 1 to 24 letters, digits or _.") else joinWorld(name)
        }
        send(openUi(table(*rows.toTypedArray())))
    }

    private fun position(px: Float, py: Float, posId: Int, state: Int) {
        val w = inWorld() ?: return
        // A position sent before a teleport or respawn carries the old id; the server's stands.
        if (posId == positionId && px.isFinite() && py.isFinite()) {
            x = px
            y = py
        }
        viewState = state
        accept { writeFloat(x); writeFloat(y); writeInt(positionId) }
        w.sendOthers(this, msg(MSG_POS) { writeInt(pid); writeFloat(x); writeFloat(y); writeInt(state) })
        pickUp(w)
        updateZones(w)
    }

    private fun pickUp(w: World) {
        val now = System.currentTimeMillis()
        for (d in w.drops.values.toList()) {
            if (d.blockedFor === this && now < d.blockedUntil) continue
            if (d.x + 16 < x || d.x > x + 18 || d.y + 16 < y || d.y > y + 54) continue
            w.drops.remove(d.id)
            if (d.item == -1) {
                account!!.gems += d.amount
                w.sendAll(msg(MSG_PICK_UP_GEM) { writeInt(d.id); writeInt(pid) })
            } else {
                account!!.inv.add(d.item, d.amount)
                w.sendAll(msg(MSG_PICK_UP_ITEM) { writeInt(d.id); writeInt(pid) })
            }
        }
    }

    /** Checkpoints, pressure plates and sideways doors the player stands in (doors with a cell to spare). */
    private fun updateZones(w: World) {
        val x0 = floor(x / 16).toInt()
        val x1 = floor((x + 17.9f) / 16).toInt()
        val y0 = floor(y / 16).toInt()
        val y1 = floor((y + 53.9f) / 16).toInt()
        val now = HashSet<Int>()
        for (cx in x0 - 1..x1 + 1) for (cy in y0..y1) {
            val o = w.fg.originAt(cx, cy)
            if (o < 0) continue
            when (w.fg.item(o).type) {
                "sideways door" -> now += o
                "checkpoint", "pressure plate" -> if (cx in x0..x1) now += o
            }
        }
        for (o in now - zones) enterZone(w, o)
        for (o in zones - now) leaveZone(w, o)
        zones = now
    }

    private fun enterZone(w: World, o: Int) {
        val (bx, by) = o % w.w to o / w.w
        val d = w.fg.data[o] ?: return
        when (w.fg.item(o).type) {
            "checkpoint" -> if (checkpoint != o) {
                checkpoint = o
                send(msg(MSG_CHECKPOINT) { writeShort(bx); writeShort(by) })
            }
            "sideways door" -> {
                val occupants = w.occupants.getOrPut(o) { HashSet() }
                val open = w.fg.footprint(bx, by, w.fg.item(o).openShape)
                if (occupants.isEmpty() && open != null && open.all { w.fg.origin[it] == -1 || w.fg.origin[it] == o }) {
                    open.forEach { w.fg.origin[it] = o }
                    d.pressed = true
                    w.sendAll(msg(MSG_OPEN_DOOR) { writeShort(bx); writeShort(by) })
                }
                if (d.pressed) occupants += this
            }
            "pressure plate" -> {
                val occupants = w.occupants.getOrPut(o) { HashSet() }
                occupants += this
                if (occupants.size == 1) pressPlate(w, o, d, true)
            }
        }
    }

    private fun leaveZone(w: World, o: Int) {
        val occupants = w.occupants[o] ?: return
        if (!occupants.remove(this) || occupants.isNotEmpty()) return
        val d = w.fg.data[o] ?: return
        val (bx, by) = o % w.w to o / w.w
        when (w.fg.item(o).type) {
            "sideways door" -> {
                val closed = w.fg.footprint(bx, by, w.fg.item(o).shape)!!
                for (i in w.fg.origin.indices) if (w.fg.origin[i] == o && i !in closed) w.fg.origin[i] = -1
                d.pressed = false
                w.sendAll(msg(MSG_CLOSE_DOOR) { writeShort(bx); writeShort(by) })
            }
            "pressure plate" -> pressPlate(w, o, d, false)
        }
    }

    private fun pressPlate(w: World, o: Int, d: BlockData, down: Boolean) {
        d.pressed = down
        w.sendAll(msg(MSG_BLOCK_INTERACTION) { writeInt(pid); writeShort(o % w.w); writeShort(o / w.w); writeShort(3) })
    }

    private fun placeBlock(bx: Int, by: Int, itemId: Int, placement: Int) {
        val w = inWorld() ?: return
        val a = account!!
        val item = Items[itemId]
        val layer = w.layer(item.fg)
        val ok = item.isBlock && itemId != 0 && a.inv.count(itemId) > 0 && layer.canPlace(bx, by, item) &&
            w.hasAccess(this, bx, by, item.shape)
        accept { writeByte(if (ok) 1 else 0) }
        if (!ok) return
        w.put(layer, bx, by, item, a.id, placement)
        a.inv.remove(itemId, 1)
        a.placed++
        w.sendOthers(this, msg(MSG_PLACE_BLOCK) { writeInt(a.id); writeShort(bx); writeShort(by); writeShort(itemId); writeByte(placement) })
        if (item.type == "crystal" || item.type == "world crystal") w.sendAll(w.blocksChange(layer.index(bx, by)))
    }

    private fun useItem(bx: Int, by: Int, itemId: Int) {
        val w = inWorld() ?: return
        val item = Items[itemId]
        val (status, after) = if (account!!.inv.count(itemId) <= 0 || !w.fg.inside(bx, by)) 1 to null else when (item.type) {
            "tool" -> hit(w, bx, by, item)
            "hand" -> hand(w, bx, by)
            "wrench" -> wrench(w, bx, by)
            "key" -> 0 to {
                if (account!!.inv.remove(itemId, 1) > 0) {
                    account!!.gems += 5
                    send(msg(MSG_REMOVE_ITEM) { writeShort(itemId); writeByte(1) })
                    send(msg(MSG_ADD_MANA) { writeInt(5) })
                }
            }
            else -> 0 to null
        }
        // the accept first: a UI that the use opens must come after it
        accept { writeByte(status) }
        if (status != 0) return
        w.sendOthers(this, msg(MSG_USE_ITEM) { writeInt(pid); writeShort(bx); writeShort(by); writeShort(itemId) })
        after?.invoke()
    }

    /** The client's ToolType.onUse and BlockLayer.damage, step for step. */
    private fun hit(w: World, bx: Int, by: Int, tool: Item): Pair<Int, (() -> Unit)?> {
        if (tool.toolKind == Item.SWORD) return 0 to null
        val layer = if (tool.toolKind == Item.CHISEL) w.bg else w.fg
        val o = layer.originAt(bx, by)
        if (o < 0) return 1 to null
        val block = layer.item(o)
        if (!w.hasAccess(this, bx, by, block.shape)) return 0 to null
        if (block.type == "crystal" && layer.data[o]?.owner != pid && account!!.rank != 2) return 0 to null
        val damage = if (block.toolKind == tool.toolKind) tool.damage else tool.damage / 3
        val now = System.currentTimeMillis()
        val crack = layer.cracks[o]
        val destroyed = when {
            crack != null -> if (crack.health <= damage) true else { crack.health -= damage; crack.lastHit = now; false }
            block.health == 0 -> false
            block.health <= damage -> true
            else -> { layer.cracks[o] = Crack(block.health - damage, now); false }
        }
        return 0 to if (destroyed) ({ breakBlock(w, layer, o) }) else null
    }

    private fun breakBlock(w: World, layer: Layer, o: Int) {
        val block = layer.item(o)
        w.take(layer, o)
        w.sendAll(w.blocksChange(o))
        account!!.broken++
        w.breaks++
        val (dx, dy) = o % w.w * 16f + 4 to o / w.w * 16f + 4
        if (w.breaks % 2 == 1) w.addDrop(dx, dy, block.id, 1) else w.addDrop(dx, dy, -1, if (w.breaks % 6 == 0) 5 else 1)
    }

    /** The block with data at a cell, the foreground's before the background's: its layer, origin and data. */
    private fun aimed(w: World, bx: Int, by: Int): Triple<Layer, Int, BlockData>? {
        val layer = if (w.fg.originAt(bx, by) >= 0) w.fg else w.bg
        val o = layer.originAt(bx, by)
        return if (o < 0) null else Triple(layer, o, layer.data[o] ?: return null)
    }

    private fun hand(w: World, bx: Int, by: Int): Pair<Int, (() -> Unit)?> {
        val (layer, o, d) = aimed(w, bx, by) ?: return 1 to null
        val item = layer.item(o)
        return 0 to when (item.type) {
            "chest", "crafting station" -> ({ blockInventory(layer, o, item, d) })
            "furnace" -> ({
                send(msg(MSG_EDIT_BLOCK_GUI) {
                    writeShort(o % w.w); writeShort(o / w.w); writeShort(item.id)
                    d.contents.write(this, 4); d.fuel.write(this, 4); d.product.write(this, 4)
                })
            })
            "door" -> ({ worldName(d.label)?.let { joinWorld(it) } ?: teleport(w.spawnX, w.spawnY) })
            "lamp" -> { d.on = !d.on; null }
            "button" -> {
                if (!d.pressed) { d.pressed = true; d.presser = pid; d.releaseAt = System.currentTimeMillis() + 1500 }
                null
            }
            else -> null
        }
    }

    /** A chest or crafting station: its contents to take from, and (chest) the player's items to put in. */
    private fun blockInventory(layer: Layer, o: Int, item: Item, d: BlockData) {
        val a = account!!
        form = null
        send(openUi(if (item.type == "chest") table(
            label("~w${item.name}"), label("Click an item to take it."), inventory(d.contents, 8),
            label("Your items: click one to put it in."), scroll(inventory(a.inv, a.slots)), button("Close"))
        else table(label("~w${item.name}"), craftingView(a.recipes), label("Inside (click to take):"),
            inventory(d.contents, 8), button("Close"))))
        fun tell(op: Int, n: Int, iid: Int, amount: Int) = send(msg(MSG_UI_INVENTORY) {
            writeByte(op); writeShort(n); writeShort(iid); writeByte(amount)
        })
        uiInventory = { n, iid, amount ->
            if (layer.data[o] === d && n == 0) {
                val got = d.contents.remove(iid, amount)
                if (got > 0) {
                    a.inv.add(iid, got)
                    tell(1, 0, iid, got)
                    if (item.type == "chest") tell(0, 1, iid, got)
                    send(msg(MSG_ADD_ITEM) { writeShort(iid); writeByte(got) })
                }
            } else if (layer.data[o] === d && n == 1) {
                val got = a.inv.remove(iid, amount)
                if (got > 0) {
                    d.contents.add(iid, got)
                    tell(1, 1, iid, got)
                    tell(0, 0, iid, got)
                    send(msg(MSG_REMOVE_ITEM) { writeShort(iid); writeByte(got) })
                }
            }
        }
    }

    /** The wrench: a form for what the block keeps (label, note, public flag); Save sends BLOCKS_CHANGE. */
    private fun wrench(w: World, bx: Int, by: Int): Pair<Int, (() -> Unit)?> {
        val (layer, o, d) = aimed(w, bx, by) ?: return 1 to null
        val item = layer.item(o)
        val (ox, oy) = o % w.w to o / w.w
        return 0 to {
            val fields = ArrayList<Ui>()
            when (item.type) {
                "sign", "door", "mannequin" -> fields += textField(d.label)
                "note block" -> fields += textField(d.note.toString())
                "lamp", "button", "sideways door", "crystal", "world crystal" -> fields += checkbox("Open to everyone", d.public)
                "button block" -> fields += checkbox("Open by default", d.openByDefault)
            }
            uiInventory = null
            if (!w.hasAccess(this, ox, oy, item.shape) || fields.isEmpty()) {
                form = null
                send(openUi(table(label("~w${item.name}"),
                    label(if (fields.isEmpty()) "Nothing to edit here." else "You have no access to this block."), button("Close"))))
            } else {
                form = { n, m ->
                    if (n == 0 && layer.data[o] === d) {
                        when (item.type) {
                            "sign", "door", "mannequin" -> d.label = m.readString().take(100)
                            "note block" -> d.note = m.readString().trim().toIntOrNull()?.coerceIn(0, 23) ?: d.note
                            "button block" -> d.openByDefault = m.readByte().toInt() == 1
                            else -> d.public = m.readByte().toInt() == 1
                        }
                        w.sendAll(w.blocksChange(o))
                    }
                }
                send(openUi(table(label("~wEdit ${item.name}"), *fields.toTypedArray(), button("Save"), button("Cancel"))))
            }
        }
    }

    /** BLOCK_INTERACTION from the furnace screen: moves items, then tells everyone in the world. */
    private fun furnace(m: Message) {
        val (bx, by, kind) = Triple(m.readShort().toInt(), m.readShort().toInt(), m.readShort().toInt())
        val (item, amount) = m.readShort().toInt() to (m.readByte().toInt() and 0xff)
        val w = inWorld() ?: return
        val a = account!!
        val o = w.fg.originAt(bx, by)
        if (o < 0 || w.fg.item(o).type != "furnace") return
        val d = w.fg.data[o] ?: return
        val slot = if (item == w.fg.item(o).fuel) d.fuel else d.contents
        val moved = when (kind) {
            4 -> a.inv.remove(item, amount).also { slot.add(item, it) }
            5 -> slot.remove(item, amount).also { a.inv.add(item, it) }
            6 -> d.product.remove(item, amount).also { a.inv.add(item, it) }
            else -> 0
        }
        if (moved > 0) w.sendAll(msg(MSG_BLOCK_INTERACTION) {
            writeInt(a.id); writeShort(bx); writeShort(by); writeShort(kind); writeShort(item); writeByte(moved)
        })
        if (moved > 0) w.sendAll(w.blocksChange(o))
    }

    /** /ui: one window with every element type; a click echoes the form, and an item taken from its inventory leaves it. */
    private fun showcase() {
        val inv = Inv().apply { add(Items.TORCH.id, 5); add(Items.DIRT.id, 3); add(Items.STICK.id, 2) }
        form = { n, m -> serverChat("~5Button $n: ${m.readString()}, ticked ${m.readByte()}") }
        uiInventory = { n, iid, amount ->
            val got = inv.remove(iid, amount)
            serverChat("~5Inventory $n: took $got of item $iid")
            if (got > 0) send(msg(MSG_UI_INVENTORY) { writeByte(1); writeShort(n); writeShort(iid); writeByte(got) })
        }
        send(openUi(table(label("~wEvery element"), row(itemSlot(Items.TORCH.id), image("blueGem")), textField("typed"),
            checkbox("Tick", false), inventory(inv, 4), groupButton(label("A group button")), button("Send"),
            scroll(label("In a scroll pane"), progress(0, 10, 4)), craftingView(account!!.recipes), style = "group")))
    }

    private fun chat(text: String) {
        if (text.isEmpty()) return
        if (text.startsWith("/")) return command(text)
        val w = inWorld()
        if (1 in account!!.effects) return serverChat("~rYou are muted.")
        if (w != null) w.sendAll(msg(MSG_CHAT) { writeString(text); writeInt(pid) })
        else for (s in Server.sessions) if (s.account != null && s.world == null && s.joining == null)
            s.send(msg(MSG_SERVER_CHAT) { writeString("~5[~w$name~5] $text") })
    }

    /** The chat commands: the way to start what only a server starts. */
    private fun command(text: String) {
        val a = account!!
        Server.log("${a.name}: $text")
        val words = text.substring(1).split(" ").filter { it.isNotEmpty() }
        val cmd = words.firstOrNull()?.lowercase() ?: return
        val rest = text.substring(1).trim().substringAfter(' ', "")
        fun int(i: Int, default: Int? = null) = words.getOrNull(i)?.toIntOrNull() ?: default
        if (cmd == "quests") {
            form = null
            send(openUi(table(label("~wQuests"),
                label("Break 10 blocks: ${minOf(a.broken, 10)}/10"), progress(0, 10, minOf(a.broken, 10)),
                label("Place 10 blocks: ${minOf(a.placed, 10)}/10"), progress(0, 10, minOf(a.placed, 10)),
                button("Close"))))
            a.quest = false
            send(msg(MSG_NO_NEW_QUEST))
            return
        }
        if (cmd == "help") return serverChat(HELP)
        if (cmd == "world") return worldName(words.getOrNull(1))?.let { joinWorld(it) } ?: serverChat("~rUsage: /world NAME")
        if (cmd == "ui") return showcase()
        if (cmd == "quest") { a.quest = true; return send(msg(MSG_NEW_QUEST)) }
        if (cmd == "reward") { a.rewards = true; return send(msg(MSG_REWARD)) }
        val w = inWorld() ?: return serverChat("~rJoin a world first (or try /world NAME).")
        val nearest = w.entities.values.minByOrNull { Math.abs(it.x - x) + Math.abs(it.y - y) }
        when (cmd) {
            "say" -> w.sendAll(msg(MSG_SERVER_CHAT) { writeString(rest) })
            "popup" -> w.sendAll(msg(MSG_POP_UP) { writeString(rest); writeInt(pid) })
            "emote" -> w.sendAll(msg(MSG_EMOTE) { writeInt(pid); writeShort(int(1, 0)!!) })
            "effect", "uneffect" -> {
                val effect = int(1)?.takeIf { it in 0..1 } ?: return serverChat("~rEffects: 0 double jump, 1 mute")
                if (cmd == "effect") a.effects += effect else a.effects -= effect
                w.sendAll(msg(if (cmd == "effect") MSG_ADD_STATUS_EFFECT else MSG_REMOVE_STATUS_EFFECT) { writeInt(pid); writeShort(effect) })
            }
            "tp" -> {
                val (tx, ty) = (int(1) ?: return serverChat("~rUsage: /tp X Y (blocks)")) to (int(2) ?: return serverChat("~rUsage: /tp X Y (blocks)"))
                teleport(tx.coerceIn(0, w.w - 2) * 16f, ty.coerceIn(0, w.h - 4) * 16f)
            }
            "die" -> send(msg(MSG_DIE))
            "hit" -> send(msg(MSG_ATTACK_PLAYER) { writeFloat(if (viewState and 2 != 0) -4f else 4f); writeFloat(4f); writeInt(int(1, 20)!!) })
            "slots" -> {
                a.slots = maxOf(a.slots, int(1, a.slots + 8)!!.coerceAtMost(500))
                send(msg(MSG_INCREASE_INVENTORY) { writeInt(a.slots) })
            }
            "recipe" -> {
                val known = a.recipes.map { it.product }.toSet()
                val r = int(1)?.let { target -> Items.recipes.firstOrNull { it.product == target } ?: Recipe(100 + target, target, 1, listOf(Items.DIRT.id to 3)) }
                    ?: Items.recipes.firstOrNull { it.product !in known }
                    ?: return serverChat("~5You know every recipe; try /recipe ITEMID.")
                if (Items[r.product].id == 0) return serverChat("~rNo such item.")
                if (a.recipes.none { it.id == r.id }) a.recipes += r
                send(msg(MSG_UNLOCK_RECIPE) { r.write(this) })
            }
            "gems" -> {
                val n = int(1, 100)!!
                a.gems = maxOf(0, a.gems + n)
                send(msg(MSG_ADD_MANA) { writeInt(n) })
            }
            "item", "removeitem" -> {
                val item = (int(1)?.let { Items.all.getOrNull(it) } ?: words.getOrNull(1)?.let { Items.byName(it.replace('_', ' ')) })
                    ?.takeIf { it.id != 0 } ?: return serverChat("~rUsage: /$cmd ID [N]")
                var n = int(2, 1)!!.coerceIn(1, 255)
                if (cmd == "item") a.inv.add(item.id, n) else n = a.inv.remove(item.id, n)
                if (n > 0) send(msg(if (cmd == "item") MSG_ADD_ITEM else MSG_REMOVE_ITEM) { writeShort(item.id); writeByte(n) })
            }
            "sound" -> {
                val n = int(1) ?: Items.sounds.indexOf(words.getOrNull(1))
                if (n !in Items.sounds.indices) return serverChat("~rSounds: 0 to ${Items.sounds.size - 1}")
                send(msg(MSG_PLAY_SOUND) { writeShort(n); writeFloat(1f); writeFloat(0f); writeFloat(0f); writeFloat(0f) })
            }
            "particle" -> {
                val n = int(1, 0)!!
                if (n !in Items.particles.indices) return serverChat("~rParticles: 0 to ${Items.particles.size - 1}")
                w.sendAll(msg(MSG_CREATE_PARTICLE) { writeShort(n); writeFloat(x + 9); writeFloat(y + 40) })
            }
            "spawn" -> {
                val n = int(1, 0)!!
                if (n !in Items.entities.indices) return serverChat("~rEntities: 0 to ${Items.entities.size - 1}")
                lastEntity = w.spawnEntity(n, x + 40, y + if (n == 1) 40 else 0).netId
            }
            "hurt" -> (w.entities[lastEntity] ?: nearest)?.let { e -> w.sendAll(msg(MSG_ENTITY_DAMAGE) { writeInt(e.netId) }) }
                ?: serverChat("~rNo entity here.")
            "despawn" -> (w.entities[lastEntity] ?: nearest)?.let { e ->
                w.entities.remove(e.netId)
                w.sendAll(msg(MSG_DESPAWN_ENTITY) { writeInt(e.netId) })
            } ?: serverChat("~rNo entity here.")
            else -> serverChat("~rUnknown command /$cmd. $HELP")
        }
    }

    companion object {
        const val HELP = "~5Commands: /quests /ui /world NAME /say T /popup T /emote N /effect N /uneffect N /tp X Y /die " +
            "/hit [N] /slots N /recipe [ID] /gems N /item ID [N] /removeitem ID [N] /sound N /particle N /spawn N /hurt " +
            "/despawn /quest /reward"
    }
}
