package handlers

import android.content.Context

/** Where the numbers database is downloaded from. */
object MainConfig {
    const val UPDATE_URL = "https://api.example:61980/iidata779.zip"

    /** The "Settings" preference updateUrl, UPDATE_URL when unset. */
    fun updateUrl(context: Context): String =
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("updateUrl", UPDATE_URL) ?: UPDATE_URL
}
