// Stands in for PRDownloader's request b2.a (DownloadRequest): a real HTTP GET saved to dir/file.
package b2

import android.os.Handler
import android.os.Looper
import com.downloader.Progress
import java.io.File

class a_2(val builder: d_2) {
    /** Progress listener. */
    var j: v1.c? = null
    /** Start listener. */
    var l: v1.d? = null
    /** Pause listener (downloads are never paused). */
    var m: v1.b? = null

    /** Starts the download on a worker thread; every callback runs on the main thread. */
    fun d(callback: v1.a_2) {
        val s = a2.a_2.f
        val main = Handler(Looper.getMainLooper())
        s.e.execute {
            try {
                main.post { l?.a() }
                val conn = s.d.open(builder.url, builder.d ?: s.c, s.a, s.b)
                val total = conn.contentLengthLong
                var done = 0L
                conn.inputStream.use { input ->
                    File(builder.dir, builder.file).outputStream().use { out ->
                        val buf = ByteArray(8192)
                        var n = input.read(buf)
                        while (n >= 0) {
                            out.write(buf, 0, n)
                            done += n
                            val p = Progress(done, if (total > 0) total else done)
                            main.post { j?.a(p) }
                            n = input.read(buf)
                        }
                    }
                }
                main.post { callback.b() }
            } catch (e: Exception) {
                main.post { callback.a(a1.a_2(e.message, e)) }
            }
        }
    }
}
