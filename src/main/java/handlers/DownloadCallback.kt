package handlers

import android.util.Log

/** Start listener of a database download. */
object DownloadCallback : v1.d {
    override fun a() {
        Log.d("Callfilter", "Download started")
    }
}
