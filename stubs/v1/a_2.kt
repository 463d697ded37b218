// Stands in for PRDownloader's download listener v1.a (OnDownloadListener).
package v1

interface a_2 {
    /** The download is complete. */
    fun b()

    /** The download failed. */
    fun a(error: a1.a_2?)
}
