// Stands in for PRDownloader's HTTP client z1.a (DefaultHttpClient).
package z1

import java.net.HttpURLConnection
import java.net.URL

class a_2 {
    /** A GET connection to [url] with the given user agent and timeouts (ms). */
    fun open(url: String, userAgent: String, readTimeout: Int, connectTimeout: Int): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            this.readTimeout = readTimeout
            this.connectTimeout = connectTimeout
            setRequestProperty("User-Agent", userAgent)
        }
}
