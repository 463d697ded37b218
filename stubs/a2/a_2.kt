// Stands in for PRDownloader's settings a2.a (ComponentHolder): timeouts, user agent, client, executor.
package a2

class a_2 {
    /** Read timeout (ms). */
    var a = 20000
    /** Connect timeout (ms). */
    var b = 20000
    /** Default user agent. */
    var c = "PRDownloader"
    /** HTTP client. */
    var d = z1.a_2()
    /** Worker threads. */
    var e = u.c()

    companion object {
        /** The shared settings. */
        @JvmField
        val f = a_2()
    }
}
