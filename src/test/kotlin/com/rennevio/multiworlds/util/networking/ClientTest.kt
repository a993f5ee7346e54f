/*
 * Tests message framing and Client behaviour against an in-process peer on the loopback interface.
 * Message.writeTo and readFrom are checked on a byte stream, and the Client tests connect to a
 * peer thread that answers the version check and then sends frames. Results come back through
 * handlers registered with MessageManager, the client flags, or events collected from the shared
 * Events bus. JUnit 5 creates a new test-class instance for each test by default, so every test
 * gets its own events and client.
 */
package com.rennevio.multiworlds.util.networking

import com.rennevio.multiworlds.GameHarness
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.event.network.DisconnectEvent
import com.rennevio.multiworlds.util.event.Events
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageHandler
import com.rennevio.multiworlds.util.networking.message.MessageManager
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class ClientTest {
    private val events = Events()
    private val client = Client(events, 10)

    /** A peer on a free loopback port that reads the version, answers, then writes its frames. */
    private fun peer(answer: Int, vararg frames: Message): Int {
        // Port 0 picks a free port, and a backlog of 1 is enough for one client.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            server.accept().use { socket ->
                DataInputStream(socket.getInputStream()).readInt()
                val output = socket.getOutputStream()
                // A single byte answers the version: 1 is accepted, and 0 is treated as another
                // version in the wrong-version test.
                output.write(answer)
                frames.forEach { it.writeTo(output) }
                // This blocking read keeps the socket open until the client sends or closes, so
                // the frames are not lost when the connection closes.
                socket.getInputStream().read()
            }
            server.close()
        }
        // The port is returned at once while the accept waits on a daemon thread, so a client that
        // never connects cannot keep the JVM alive.
        return server.localPort
    }

    @Test
    fun `frames keep their bounds, so a handler reading part of one leaves the next whole`() {
        val bytes = ByteArrayOutputStream()
        // The int 7 is never read back, which shows that leaving part of a frame unread does not
        // shift where the next frame starts.
        Message(MessageID.MSG_CHAT).apply { writeString("~rHi [x]"); writeInt(7) }.writeTo(bytes)
        Message(MessageID.MSG_POS).apply { writeByte(200); writeShort(-2); writeFloat(1.5f) }.writeTo(bytes)
        val input = ByteArrayInputStream(bytes.toByteArray())

        val chat = Message.readFrom(input)
        assertEquals(MessageID.MSG_CHAT, chat.id)
        // The ~r prefix becomes the [#ff4444] colour tag, and the literal '[' is doubled to '[['
        // so it is not read as markup.
        assertEquals("[#ff4444]Hi [[x]", chat.readColoredString())
        val pos = Message.readFrom(input)
        assertEquals(MessageID.MSG_POS, pos.id)
        // The byte 200 comes back as 200 through read(), while the short -2 comes back signed.
        assertEquals(200, pos.read())
        assertEquals(-2, pos.readShort().toInt())
        assertEquals(1.5f, pos.readFloat())
    }

    @Test
    fun `an accepting server's frames reach their handler on receive`() {
        val got = ArrayList<String>()
        // The handler is added before connecting, so it is in place before the first frame
        // arrives.
        MessageManager.get(events).addHandler(object : MessageHandler(MessageID.MSG_SERVER_CHAT) {
            override fun execute(message: Message) {
                got += message.readString()
            }
        })
        client.connect("127.0.0.1", peer(1, Message(MessageID.MSG_SERVER_CHAT).apply { writeString("hello") }))
        // receive is called on every poll, because handlers run through it and not when the bytes
        // arrive.
        GameHarness.waitUntil(30) { client.receive(); got.isNotEmpty() }
        assertEquals(listOf("hello"), got)
        client.disconnect()
    }

    @Test
    fun `a server of another version leaves the client marked and disconnected`() {
        client.connect("127.0.0.1", peer(0))
        GameHarness.waitUntil(30) { client.isWrongVersion }
        assertFalse(client.isConnected)
    }

    @Test
    fun `a refused connection sends a DisconnectEvent`() {
        // The socket is opened and closed at once, leaving a free port with nothing listening, so
        // the connection is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // The listener is registered before connect, so the refusal event cannot be missed.
        val disconnects = events.listen<DisconnectEvent>()
        client.connect("127.0.0.1", closedPort)
        GameHarness.waitUntil(30) { disconnects.any() }
    }
}
