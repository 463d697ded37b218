// Stands in for the obfuscated Kotlin stdlib string helpers h7.m (takeLast / take).
package h7

object m_2 {
    /** The last [n] chars of [s]. */
    @JvmStatic
    fun r0(s: String, n: Int): String = s.takeLast(n)

    /** The first [n] chars of [s]. */
    @JvmStatic
    fun q0(s: String, n: Int): String = s.take(n)
}
