package com.rennevio.multiworlds.util.networking

import com.badlogic.gdx.Gdx
import com.rennevio.multiworlds.ecs.resource.Resource
import com.rennevio.multiworlds.event.network.DisconnectEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageManager
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread

/**
 * TCP connection to the game server. Right after connecting, the client writes its [version] as
 * an int and the server answers one byte: 1 accepts, 0 means the version is wrong and the server
 * closes. After that both sides exchange [Message] frames.
 *
 * Connecting and reading run on a background thread, which queues whole frames; [receive]
 * hands them to the [MessageManager] of [events] on the calling (render) thread.
 */
class Client(private val events: Events, private val version: Int) : Resource {

    @Volatile
    var isConnected = false
        private set

    @Volatile
    var isWrongVersion = false
        private set

    // frames read by the connection thread, waiting for receive()
    private val frames = ConcurrentLinkedQueue<Message>()

    // guarded by this; a connection thread whose socket is no longer this one stays silent
    private var socket: Socket? = null
    private var output: OutputStream? = null

    /**
     * Drops any current connection and connects in the background. The caller polls
     * [isConnected]; a failure sends a [DisconnectEvent].
     */
    fun connect(host: String, port: Int) {
        disconnect()
        isWrongVersion = false
        val socket = Socket()
        synchronized(this) { this.socket = socket }
        thread(isDaemon = true, name = "Client") { run(socket, host, port) }
    }

    private fun run(socket: Socket, host: String, port: Int) {
        try {
            socket.connect(InetSocketAddress(host, port))
            socket.tcpNoDelay = true
            val output = BufferedOutputStream(socket.getOutputStream())
            DataOutputStream(output).writeInt(version)
            output.flush()
            val input = BufferedInputStream(socket.getInputStream())
            when (input.read()) {
                1 -> synchronized(this) {
                    if (this.socket !== socket) return
                    this.output = output
                    isConnected = true
                }
                0 -> {
                    synchronized(this) {
                        if (this.socket !== socket) return
                        this.socket = null
                        isWrongVersion = true
                    }
                    socket.close()
                    return
                }
                else -> throw EOFException()
            }
            while (true) {
                val message = Message.readFrom(input)
                synchronized(this) {
                    if (this.socket !== socket) return
                    frames.add(message)
                }
            }
        } catch (e: IOException) {
            lost(socket)
        }
    }

    /**
     * Ends a connection that failed or was closed by the server, unless it was already replaced
     * or closed on purpose. The event is sent on the render thread.
     */
    private fun lost(socket: Socket) {
        synchronized(this) {
            if (this.socket !== socket) return
            this.socket = null
            output = null
            isConnected = false
        }
        try {
            socket.close()
        } catch (e: IOException) {
        }
        Gdx.app.postRunnable { events.send(DisconnectEvent()) }
    }

    /**
     * Writes one frame. Safe from handlers run by [receive]; does nothing while not connected.
     */
    fun send(message: Message) {
        val (socket, output) = synchronized(this) { (socket ?: return) to (output ?: return) }
        try {
            // frames from different threads must not interleave
            synchronized(output) { message.writeTo(output) }
        } catch (e: IOException) {
            lost(socket)
        }
    }

    /**
     * Handles the frames queued when this is called, in order, on the calling thread.
     */
    fun receive() {
        val manager = MessageManager.get(events)
        repeat(frames.size) {
            manager.execute(frames.poll() ?: return)
        }
    }

    /**
     * Closes the connection on purpose: no [DisconnectEvent] is sent and queued frames are dropped.
     */
    fun disconnect() {
        val socket = synchronized(this) {
            val socket = this.socket
            this.socket = null
            output = null
            isConnected = false
            frames.clear()
            socket
        }
        try {
            socket?.close()
        } catch (e: IOException) {
        }
    }

    fun dispose() {
        disconnect()
    }
}
