/*
 * Shows the number of cached calls and clears them, using one CacheDatabase for the first count
 * and for every clear.
 */
package callfilter.app.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import callfilter.app.R
import storage.CacheDatabase

/**
 * Shows how many numbers the CallsCache table holds and clears it.
 */
class CacheManagement : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cache_management)
        val cache = CacheDatabase(this)
        showCount(cache)
        findViewById<Button>(R.id.buttonClearCache).setOnClickListener {
            cache.clear()
            // The count is read again after each clear, so the label shows the table's new size.
            showCount(cache)
        }
    }

    private fun showCount(cache: CacheDatabase) {
        findViewById<TextView>(R.id.textCacheCount).text = getString(R.string.sCacheCount, cache.count())
    }
}
