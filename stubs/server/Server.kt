// A plain stand-in for the game server, not the real one: it listens on 127.0.0.1, does the
// version handshake, keeps accounts and worlds in memory and answers each client on its own thread.
// No persistence and no real game rules.
package stubs.server

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message
import java.io.DataInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

class Account(val id: Int, val name: String, val email: String, val password: String) {
    var gems = 500
    var skin = 0
    var rank = 0
    var slots = 64
    val inv = Inv()
    val clothes = IntArray(16)
    val effects = LinkedHashSet<Int>()
    val recipes = ArrayList(Items.recipes.take(3))
    var quest = true
    var rewards = true
    var broken = 0
    var placed = 0
    var session: Session? = null

    init {
        for (item in Items.all.drop(1)) inv.add(item.id, if (item.isBlock) 100 else 1)
    }
}

object Server {
    /** Every piece of shared state (accounts, worlds, sessions) is touched only while holding this. */
    val lock = Any()
    var version = 10
    /** -Dstandin.trace=true logs every message a client sends, but positions. */
    val trace = System.getProperty("standin.trace") == "true"
    /** The version of the files DOWNLOAD_FILE hands out, and the folder they come from. */
    const val FILE_VERSION = 1
    var filesDir: File? = null
    val accounts = LinkedHashMap<String, Account>()
    val worlds = LinkedHashMap<String, World>()
    val sessions = LinkedHashSet<Session>()
    private var nextId = 1

    fun log(text: String) = println("[stand-in server] $text")

    fun register(name: String, email: String, password: String): Account? {
        if (name.isBlank() || name.length > 20 || name.any { !it.isLetterOrDigit() && it != '_' }) return null
        if (accounts.keys.any { it.equals(name, true) } || accounts.values.any { it.email.equals(email, true) && email.isNotEmpty() }) return null
        return Account(nextId++, name, email, password).also { accounts[name.lowercase()] = it }
    }

    fun world(name: String, creator: Int) = worlds.getOrPut(name) {
        log("generating world $name")
        World.generate(name, creator)
    }

    /** Every 100 ms: heal cracks left alone, release buttons, move entities. */
    private fun tick() {
        val now = System.currentTimeMillis()
        for (world in worlds.values) {
            for (layer in listOf(world.bg, world.fg)) {
                val healed = layer.cracks.filter { now - it.value.lastHit > 4000 }.keys
                for (o in healed) {
                    layer.cracks.remove(o)
                    world.sendAll(Message(MessageID.MSG_REMOVE_CRACK).apply {
                        writeShort(o % world.w); writeShort(o / world.w); writeByte(if (layer.foreground) 1 else 0)
                    })
                }
            }
            for ((o, d) in world.fg.data) if (d.pressed && d.releaseAt in 1..now && world.fg.item(o).type == "button") {
                d.pressed = false
                d.releaseAt = 0
                world.sendAll(Message(MessageID.MSG_BLOCK_INTERACTION).apply {
                    writeInt(d.presser); writeShort(o % world.w); writeShort(o / world.w); writeShort(3)
                })
            }
            for (e in world.entities.values) {
                e.x += e.vx * 0.1f
                if (e.x > e.x0 + 64 || e.x < e.x0 - 64) e.vx = -e.vx
                e.frame = 1 - e.frame
                world.sendAll(Message(MessageID.MSG_ENTITY_POSITION).apply {
                    writeInt(e.netId); writeByte(e.frame); writeByte(if (e.vx < 0) 1 else 0); writeFloat(e.x); writeFloat(e.y)
                })
            }
        }
    }

    fun run(port: Int) {
        val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        log("listening on 127.0.0.1:$port, version $version, files ${filesDir ?: "(none)"}")
        thread(isDaemon = true, name = "ticker") {
            while (true) {
                Thread.sleep(100)
                synchronized(lock) { tick() }
            }
        }
        while (true) {
            val socket = server.accept()
            thread(name = "client ${socket.port}") { serve(socket) }
        }
    }

    /** Handshake: the client's version as a raw int, answered by one raw byte (1 accepted, 0 wrong version). */
    private fun serve(socket: Socket) {
        socket.use {
            socket.tcpNoDelay = true
            socket.soTimeout = 15000
            val input = DataInputStream(socket.getInputStream().buffered())
            val clientVersion = try { input.readInt() } catch (e: Exception) { return }
            if (clientVersion != version) {
                log("refused client version $clientVersion (server version $version)")
                socket.getOutputStream().apply { write(0); flush() }
                return
            }
            socket.getOutputStream().apply { write(1); flush() }
            socket.soTimeout = 0
            val session = Session(socket)
            synchronized(lock) { sessions += session }
            log("client connected from port ${socket.port}")
            try {
                while (true) {
                    val m = Message.readFrom(input)
                    if (trace && m.id != MessageID.MSG_POS) log("<- ${m.id} from ${session.name}")
                    synchronized(lock) {
                        if (session.closed) return
                        try {
                            session.handle(m)
                        } catch (e: Exception) {
                            log("could not handle ${m.id} from ${session.account?.name}: $e")
                        }
                    }
                }
            } catch (e: Exception) {
                // end of stream or a broken socket: the player leaves
            } finally {
                synchronized(lock) {
                    session.logout()
                    sessions -= session
                }
                session.close()
                log("client on port ${socket.port} disconnected")
            }
        }
    }
}

/** Arguments: [port] [--version N] [--files DIR]; also -Dstandin.version=N and -Dstandin.files=DIR. */
fun main(args: Array<String>) {
    var port = 7777
    var files: String? = System.getProperty("standin.files")
    System.getProperty("standin.version")?.toIntOrNull()?.let { Server.version = it }
    var i = 0
    while (i < args.size) {
        when (args[i]) {
            "--version" -> Server.version = args[++i].toInt()
            "--files" -> files = args[++i]
            else -> port = args[i].toInt()
        }
        i++
    }
    Server.filesDir = listOfNotNull(files, "stubs/server/files", "../stubs/server/files")
        .map { File(it) }.firstOrNull { it.isDirectory }
    Server.run(port)
}
