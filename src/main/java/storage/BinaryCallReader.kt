package storage

import java.io.DataInputStream
import java.io.InputStream

/**
 * Big-endian reads from a numbers database file: "ZI", Long count, Byte version, then records.
 */
class BinaryCallReader(var phone: String, val stream: InputStream, val path: String) {

    fun readString(stream: InputStream, n: Int): String {
        val bytes = ByteArray(n)
        DataInputStream(stream).readFully(bytes)
        return String(bytes, Charsets.US_ASCII)
    }

    fun readLong(stream: InputStream): Long = DataInputStream(stream).readLong()

    fun readByte(stream: InputStream): Byte = DataInputStream(stream).readByte()

    fun readUnsignedByte(stream: InputStream): Int = DataInputStream(stream).readUnsignedByte()

    /** Reads the number of the record at entry. */
    fun readEntry(stream: InputStream, entry: CacheEntry): Long = readLong(stream)
}
