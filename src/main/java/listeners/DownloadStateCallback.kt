package listeners

import android.util.Log

/** Pause listener of a database download. */
object DownloadStateCallback : v1.b {
    override fun a() {
        Log.d("Callfilter", "Download paused")
    }
}
