// Stands in for PRDownloader's request builder b2.d (DownloadRequestBuilder).
package b2

class d_2(val url: String, val dir: String, val file: String) {
    /** User agent; null uses the settings' default. */
    var d: String? = null
}
