// Stands in for the obfuscated Kotlin stdlib file helper y6.a (File.readLines).
package y6

import java.io.File
import java.nio.charset.Charset

object a_2 {
    /** The lines of [file] in [charset] (UTF-8 when null); [mask] is the default-argument mask. */
    @JvmStatic
    fun U(file: File, charset: Charset?, mask: Int): ArrayList<String> =
        ArrayList(file.readLines(charset ?: Charsets.UTF_8))
}
