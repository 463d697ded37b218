/*
 * Shows the history of one phone number: it reads the number from the launching intent's "phone"
 * extra, loads its records from CallDatabase and hands them to a HistoryAdapter in a vertical
 * RecyclerView. A swipe-to-refresh reloads the same number from the same database instance, and
 * the toolbar's up button closes the screen.
 */
package callfilter.app.ui.recent

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.R
import storage.CallDatabase
import recent.HistoryAdapter

// активность со "списком активности" отдельного номера
class NumberHistory : AppCompatActivity() {

    companion object {
        const val ZERO = 0;
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_number_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        var toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        //enable Back Mark
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        //enable HOME
        supportActionBar?.setHomeButtonEnabled(true)

        val extras = intent.extras

        // When the intent has no extras or no "phone" string, the literal "0" is queried instead,
        // so the screen still opens with whatever getHistory returns for it.
        var phone = extras?.getString("phone") ?: "0"
        val database = CallDatabase(this)
        val list = database.getHistory(phone)

        val listView = findViewById<RecyclerView>(R.id.viewHistory)
        listView.layoutManager = LinearLayoutManager(applicationContext)
        listView.adapter = HistoryAdapter(list)

        val refresher =
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Each pull replaces the adapter with a new one built from a fresh query, then clears the
        // spinner so the gesture can run again.
        refresher.setOnRefreshListener {
            findViewById<RecyclerView>(R.id.viewHistory).adapter = HistoryAdapter(database.getHistory(phone))
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow finishes the activity, and the call still falls through to the
            // superclass result.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
