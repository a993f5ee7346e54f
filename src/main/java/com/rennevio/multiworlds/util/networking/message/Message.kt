package com.rennevio.multiworlds.util.networking.message

import com.rennevio.multiworlds.constants.MessageID
import com.rennevio.multiworlds.util.toColoredText
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * One frame on the wire: the id as a short (the MessageID ordinal), the payload length as an int,
 * then the payload. All numbers are big-endian; strings and byte arrays carry an int length
 * prefix, strings in UTF-8.
 */
class Message(val id: MessageID, payload: ByteArray = ByteArray(0)) {

    private val output = ByteArrayOutputStream()
    private val writer = DataOutputStream(output)
    private val reader = DataInputStream(ByteArrayInputStream(payload))

    fun writeByte(value: Int) = writer.writeByte(value)
    fun writeByte(value: Byte) = writer.writeByte(value.toInt())
    fun writeShort(value: Int) = writer.writeShort(value)
    fun writeShort(value: Short) = writer.writeShort(value.toInt())
    fun writeInt(value: Int) = writer.writeInt(value)
    fun writeFloat(value: Float) = writer.writeFloat(value)
    fun writeString(value: String) = writeBytes(value.toByteArray(Charsets.UTF_8))

    fun writeBytes(value: ByteArray) {
        writer.writeInt(value.size)
        writer.write(value)
    }

    // one byte, unsigned
    fun read(): Int = reader.readUnsignedByte()
    fun readByte(): Byte = reader.readByte()
    fun readShort(): Short = reader.readShort()
    fun readInt(): Int = reader.readInt()
    fun readFloat(): Float = reader.readFloat()
    fun readString(): String = String(readBytes(), Charsets.UTF_8)

    // the same wire form as a string, with its ~x colour codes turned into markup
    fun readColoredString(): String = readString().toColoredText()

    fun readBytes(): ByteArray = ByteArray(reader.readInt()).also { reader.readFully(it) }

    /** Writes this message's id, length and written payload as one frame. */
    fun writeTo(stream: OutputStream) {
        val frame = DataOutputStream(stream)
        frame.writeShort(id.ordinal)
        frame.writeInt(output.size())
        output.writeTo(frame)
        frame.flush()
    }

    companion object {
        /** Reads one whole frame; throws at the end of the stream. */
        fun readFrom(stream: InputStream): Message {
            val frame = DataInputStream(stream)
            val id = MessageID.values()[frame.readUnsignedShort()]
            val payload = ByteArray(frame.readInt()).also { frame.readFully(it) }
            return Message(id, payload)
        }
    }
}
