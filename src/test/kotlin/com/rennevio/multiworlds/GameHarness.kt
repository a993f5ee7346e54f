package com.rennevio.multiworlds

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.InputMultiplexer
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.game.GameScreen
import com.rennevio.multiworlds.gui.model.ChatQueue
import com.rennevio.multiworlds.gui.screens.StartupScreen
import com.rennevio.multiworlds.gui.screens.WorldSelectionScreen
import com.rennevio.multiworlds.util.manager.LocalizationManager
import com.rennevio.multiworlds.util.networking.message.Message
import com.rennevio.multiworlds.util.networking.message.MessageManager
import com.rennevio.multiworlds.util.provider.GameProvider
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.Socket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * One real game window for all tests (run under Xvfb), driven through the game's own input
 * processor as a user's clicks and keys would be.
 */
object GameHarness {
    val game = RenneVio()

    init {
        System.setProperty("multiworlds.host", "127.0.0.1")
        // Tests wait for the first screen with waitUntil; waiting here would block the window's
        // thread on this object's initialisation.
        startWindow(game)
    }

    fun text(key: String): String = LocalizationManager.getInstance().getText(key)

    /** Runs the block on the render thread and returns its result. */
    fun <T> onGame(block: () -> T): T {
        val result = CompletableFuture<T>()
        Gdx.app.postRunnable {
            try {
                result.complete(block())
            } catch (e: Throwable) {
                result.completeExceptionally(e)
            }
        }
        return result.get(20, TimeUnit.SECONDS)
    }

    fun waitUntil(seconds: Long = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!(Gdx.app != null && onGameOrFalse(condition))) {
            check(System.currentTimeMillis() < end) {
                "condition not met in $seconds s on ${runCatching { screen() }.getOrNull()}, chat: ${runCatching { onGame { ChatQueue.chatLog.toList().takeLast(5) } }.getOrNull()}"
            }
            Thread.sleep(50)
        }
    }

    private fun onGameOrFalse(condition: () -> Boolean): Boolean = try {
        onGame(condition)
    } catch (e: Exception) {
        false
    }

    fun stages(): List<Stage> =
        (Gdx.input.inputProcessor as InputMultiplexer).processors.filterIsInstance<Stage>()

    private fun actors(group: Group): List<Actor> =
        group.children.flatMap { if (it is Group) listOf(it) + actors(it) else listOf(it) }

    fun visibleActors(): List<Actor> = stages().flatMap { actors(it.root) }.filter { it.isVisible && it.stage != null }

    /** Whether a chat line holding this text has arrived; for waitUntil, which runs on the game thread. */
    fun chatHas(text: String) = ChatQueue.chatLog.any { text in it }

    /** Clicks the middle of the last shown label with this text, or of the button that holds it. */
    fun click(text: String) = onGame {
        val labels = visibleActors().filter { it is Label && it.text.toString() == text }
        press(labels.lastOrNull { it.parent is TextButton } ?: labels.last())
    }

    fun clickActor(which: (Actor) -> Boolean) = onGame { press(visibleActors().last(which)) }

    /** Clicks the text field showing this hint (null: a server form's field), then types into it. */
    fun type(hint: String?, value: String) = onGame {
        val field = visibleActors().last { it is TextField && it.messageText == hint } as TextField
        press(field)
        field.text = ""
        value.forEach { Gdx.input.inputProcessor.keyTyped(it) }
    }

    private fun press(actor: Actor) {
        val at = actor.localToScreenCoordinates(Vector2(actor.width / 2, actor.height / 2))
        Gdx.input.inputProcessor.touchDown(at.x.toInt(), at.y.toInt(), 0, Input.Buttons.LEFT)
        Gdx.input.inputProcessor.touchUp(at.x.toInt(), at.y.toInt(), 0, Input.Buttons.LEFT)
    }

    fun screen() = onGame { game.screen }

    /** Hands a message to the game's handler as if the server had sent it, with the game provided as in a frame. */
    fun receive(id: MessageID, body: Message.() -> Unit) = onGame {
        val frame = ByteArrayOutputStream().also { Message(id).apply(body).writeTo(it) }.toByteArray()
        GameProvider.push(game)
        try {
            MessageManager.get(game.world!!.events).execute(Message.readFrom(ByteArrayInputStream(frame)))
        } finally {
            GameProvider.pop()
        }
    }

    /** The stand-in game server on 127.0.0.1:7777, started once for all tests. */
    private val server by lazy {
        thread(isDaemon = true, name = "stand-in") { stubs.server.main(arrayOf()) }
        waitUntil { runCatching { Socket("127.0.0.1", 7777).close() }.isSuccess }
    }

    /** Opens the registration form from the main menu and sends it. */
    fun register(name: String, password: String, email: String = "$name@example.com") {
        server
        backToMenu()
        click(text("submitlogin.button.text"))
        click(text("here.label.text"))
        type(text("username.textfield.text"), name)
        type(text("email.textfield.text"), email)
        type(text("password.textfield.text"), password)
        type(text("repeatpassword.textfield.text"), password)
        click(text("submitregister.button.text"))
    }

    fun logIn(name: String, password: String) {
        server
        backToMenu()
        click(text("submitlogin.button.text"))
        type(text("username.textfield.text"), name)
        type(text("password.textfield.text"), password)
        click(text("submitlogin.button.text"))
    }

    /** Types the world's name into the stand-in's world form on the world selection and joins. */
    fun joinWorld(name: String) {
        waitUntil { game.screen is WorldSelectionScreen && visibleActors().any { it is TextField && it.messageText == null } }
        type(null, name)
        click("Join")
        waitUntil(20) { game.screen is GameScreen }
    }

    /** A second client on its own socket: it registers, joins a world and sends what a player sends. */
    class Bot(val name: String, world: String) {
        private val socket = Socket("127.0.0.1", 7777)
        /** The last POS seen of each other player: x, y, view state. */
        val positions = ConcurrentHashMap<Int, Triple<Float, Float, Int>>()

        init {
            DataOutputStream(socket.getOutputStream()).writeInt(stubs.server.Server.version)
            val input = socket.getInputStream().buffered()
            input.read()
            thread(isDaemon = true) {
                runCatching {
                    while (true) Message.readFrom(input).takeIf { it.id == MessageID.MSG_POS }?.run {
                        positions[readInt()] = Triple(readFloat(), readFloat(), readInt())
                    }
                }
            }
            send(MessageID.MSG_REGISTER) { writeString(name); writeString("$name@example.com"); writeString("secret1") }
            send(MessageID.MSG_CHAT) { writeString("/world $world") }
            send(MessageID.MSG_WORLD_DATA)
        }

        fun send(id: MessageID, body: Message.() -> Unit = {}) = synchronized(this) {
            Message(id).apply(body).writeTo(socket.getOutputStream())
        }

        fun close() = socket.close()
    }

    /** Logs out as the logout buttons do, back to the main menu, whatever screen or popup is up. */
    fun backToMenu() {
        waitUntil(30) { game.screen != null }
        onGame {
            if (game.screen !is StartupScreen) {
                game.client!!.send(Message(MessageID.MSG_LOGOUT))
                game.client!!.disconnect()
                game.popFirst()
            }
        }
        waitUntil { game.screen is StartupScreen }
    }
}

private fun startWindow(game: RenneVio) = thread(isDaemon = true, name = "game") {
    // Xvfb has no window manager: a full-screen window that loses focus must not be iconified.
    Lwjgl3Application(game, Lwjgl3ApplicationConfiguration().apply { setWindowedMode(1280, 720); setAutoIconify(false) })
}
