// A plain stand-in for the game server, not the real one: builders for the GUI trees OPEN_UI
// carries, in the layout of the client's ServerGui.readGui.
package stubs.server

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.networking.message.Message

/** One GUI element: it writes its header and payload into a message. */
typealias Ui = (Message) -> Unit

/**
 * The header (style, 4 paddings, 6 sizes, colspan, grow bits, align bits), the type, then the
 * payload. Align 5 centres both ways.
 */
fun element(type: Int, style: String = "", prefWidth: Float = 0f, prefHeight: Float = 0f, grow: Int = 0, payload: (Message) -> Unit): Ui = { m ->
    m.writeString(style)
    for (v in floatArrayOf(3f, 3f, 2f, 2f, 0f, 0f, prefWidth, 0f, 0f, prefHeight)) m.writeFloat(v)
    m.writeByte(1)
    m.writeByte(grow)
    m.writeByte(5)
    m.writeShort(type)
    payload(m)
}

private fun children(m: Message, list: List<Ui>) {
    m.writeShort(list.size)
    list.forEach { it(m) }
}

fun table(vararg rows: Ui, style: String = "") = element(0, style) { children(it, rows.toList()) }
fun label(text: String, style: String = "") = element(1, style) { it.writeString(text); it.writeByte(0) }
fun button(text: String) = element(2, prefWidth = 120f) { it.writeString(text) }
fun row(vararg items: Ui) = element(3) { children(it, items.toList()) }
fun itemSlot(item: Int) = element(4) { it.writeShort(item) }
fun textField(text: String) = element(5, prefWidth = 200f) { it.writeString(text) }
fun checkbox(text: String, checked: Boolean) = element(6) { it.writeString(text); it.writeByte(if (checked) 1 else 0) }
fun inventory(inv: Inv, slots: Int) = element(7, prefWidth = 260f) { inv.write(it, slots) }
fun groupButton(vararg items: Ui) = element(8, grow = 5) { children(it, items.toList()) }
fun image(sprite: String) = element(9) { it.writeString(sprite); repeat(4) { _ -> it.writeShort(0) } }
fun craftingView(recipes: List<Recipe>) = element(10, prefWidth = 300f) { m ->
    m.writeShort(recipes.size)
    recipes.forEach { it.write(m) }
}
fun scroll(vararg rows: Ui) = element(11, prefWidth = 260f, prefHeight = 160f, grow = 15) { children(it, rows.toList()) }
fun progress(min: Int, max: Int, value: Int) = element(12, prefWidth = 200f) { it.writeInt(min); it.writeInt(max); it.writeInt(value) }

fun openUi(root: Ui) = Message(MessageID.MSG_OPEN_UI).also { root(it) }
