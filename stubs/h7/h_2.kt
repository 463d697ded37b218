// Stands in for the obfuscated Kotlin stdlib string helpers h7.h (isBlank / equals).
package h7

object h_2 {
    /** True when [s] is empty or only whitespace. */
    @JvmStatic
    fun N(s: CharSequence): Boolean = s.isBlank()

    /** [a] equals [b], ignoring case when [ignoreCase]. */
    @JvmStatic
    fun M(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
