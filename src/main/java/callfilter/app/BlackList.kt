/*
 * Shows one list kind, loaded from Database using the integer "type" extra, in a RecyclerView, and
 * swaps to an empty-state text when that list has no items. onCreate sets the toolbar title, the
 * add button and the swipe-to-refresh listener. The fab and refresh listeners receive the same Ref
 * boxes that hold the type and the loaded list. onResume runs after onCreate and again on each
 * return to the screen. Each time, it reloads from the database using the saved listType and
 * replaces the adapter.
 */
package callfilter.app

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.handlers.BlackListRefreshListener
import kotlin.jvm.internal.Ref
import lists.AddClickListener
import lists.BlackListAdapter
import storage.BlackListEntry
import storage.Database

class BlackList : AppCompatActivity() {

    companion object {
        const val NO_TYPE: Int = 0
    }

    /**
     * Copy of the resolved type, kept for onResume, which cannot reach the local box from
     * onCreate; it stays 1 until onCreate assigns it.
     */
    var listType = 1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_black_list)

        val dbHandler = Database(applicationContext)
        // shared with the fab and refresh listeners
        val type = Ref.IntRef()
        // Falls back to 1 only when the intent has no extras at all. Extras that lack the key give
        // Bundle's default of 0, which takes the else branch and shows the white-list title.
        type.element = intent.extras?.getInt("type") ?: 1
        listType = type.element

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        if (type.element == 1) {
            toolbar.title = getString(R.string.sBwToolBarTitle)
        } else {
            toolbar.title = getString(R.string.sBwToolBarTitleWhite)
        }

        delegate.setSupportActionBar(toolbar)
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(AddClickListener(this, type, 2))
        // Boxed so the refresh listener receives the same holder whose list built the first
        // adapter.
        val list = Ref.ObjectRef<List<BlackListEntry>>()
        list.element = dbHandler.loadList(type.element)
        findViewById<RecyclerView>(R.id.viewBW).apply {
            // use a linear layout manager
            layoutManager = LinearLayoutManager(applicationContext)

            // specify an viewAdapter
            val viewAdapter = BlackListAdapter(list.element)

            adapter = viewAdapter

        }

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(BlackListRefreshListener(list, dbHandler, type, this))

        // A null adapter makes this comparison false, so the list stays visible; only a count of
        // exactly 0 shows the empty text.
        if ((findViewById<RecyclerView>(R.id.viewBW).adapter?.itemCount == 0)) {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.GONE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.VISIBLE
        } else {

            findViewById<RecyclerView>(R.id.viewBW).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar's up arrow ends the activity; super is still called for every item.
        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val dbHandler = Database(applicationContext)
        val list = dbHandler.loadList(listType)

        // A new adapter over the reloaded list replaces the one from onCreate or from any earlier
        // resume.
        findViewById<RecyclerView>(R.id.viewBW).adapter = BlackListAdapter(list)

        findViewById<RecyclerView>(R.id.viewBW).adapter?.notifyDataSetChanged()

        if ((findViewById<RecyclerView>(R.id.viewBW).adapter?.itemCount == 0)) {
            findViewById<RecyclerView>(R.id.viewBW).visibility = View.GONE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.VISIBLE
        } else {

            findViewById<RecyclerView>(R.id.viewBW).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textEmptyBList).visibility = View.GONE
        }
    }
}
