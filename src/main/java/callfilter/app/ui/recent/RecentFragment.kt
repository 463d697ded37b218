/*
 * Displays the list of recent calls and lets the user pull to reload it or clear it through a
 * confirmation dialog. The list is rebuilt from CallDatabase on every resume and on every refresh,
 * each time with a new RecentAdapter tied to the hosting MainActivity. After each rebuild,
 * updateEmptyState swaps between the list and an empty-list label. The compactMode preference
 * chooses which query mode getRecentCalls receives.
 */
package callfilter.app.ui.recent

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.MainActivity
import callfilter.app.R
import storage.CallDatabase
import recent.ClearAllConfirmListener
import recent.RecentAdapter
import recent.RecentViewModel

// класс фрагмента "последние"
class RecentFragment : Fragment() {

    companion object {
        const val INITIAL_FLAG = 0
    }

    // функция создания меню
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.recent_list_toolbar_menu, menu)
    }

    // функция, срабатывающая при выборе пункта меню
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // OK in the dialog hands the fragment itself to ClearAllConfirmListener, while Cancel
            // only dismisses. The handler returns false for every item, including this one.
            R.id.clearAll -> {
                val builder =
                    AlertDialog.Builder(context)
                builder.setTitle(getString(R.string.recentClearTitle))
                builder.setMessage(getString(R.string.recentClearText))
                builder.setPositiveButton(
                    android.R.string.ok,
                    ClearAllConfirmListener(this)
                )
                builder.setNegativeButton(android.R.string.cancel, null)
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                builder.show()
            }
        }
        return false
    }

    // функция создания вью
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val recentViewModel = ViewModelProvider(this).get(RecentViewModel::class.java)
        val root: View = inflater.inflate(R.layout.fragment_recent, container, false)
        // Enables onCreateOptionsMenu so the clearAll item appears in the toolbar.
        setHasOptionsMenu(true)
        return root
    }

    // функция, вызываемая при возобновлении фрагмента: заново заполняет список
    override fun onResume() {
        super.onResume()
        val database = CallDatabase(requireContext())
        val settings =
            requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val compactMode = settings?.getBoolean("compactMode", false)
        // A missing preference or a null settings object counts as false. For example, compactMode
        // true gives mode 2, and anything else gives mode 1, which getRecentCalls receives below.
        val mode = if (compactMode == true) 2 else 1
        val listView =
            view?.findViewById<RecyclerView>(R.id.recentList)!!
        listView.layoutManager =
            LinearLayoutManager(activity)
        val list = database.getRecentCalls(mode)
        listView.adapter =
            RecentAdapter(
                list,
                activity as MainActivity
            )
        // Runs after the adapter is set here, so the empty label reflects the freshly loaded list.
        updateEmptyState()
    }

    // функция, вызываемая после создания вью
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val database = CallDatabase(requireContext())
        val settings =
            requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val compactMode = settings?.getBoolean("compactMode", false) ?: false
        // This mode is read once when the view is created and is captured by the refresh lambda,
        // whereas onResume reads the preference anew each time.
        var mode = if (compactMode) 2 else 1
        val refresher = this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)!!
        refresher.setOnRefreshListener {
            this.view?.findViewById<RecyclerView>(R.id.recentList)?.adapter =
                RecentAdapter(database.getRecentCalls(mode), activity as MainActivity)
            updateEmptyState()
            this.view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.isRefreshing = false
        }
        // Here, before the first onResume, the list has no adapter yet, so updateEmptyState takes
        // its else branch and shows the list while hiding the label.
        updateEmptyState()
    }

    // функция, которая проставляет состояние: пустой список заменяется надписью
    internal fun updateEmptyState() {
        val listView =
            view?.findViewById<RecyclerView>(R.id.recentList)!!
        val adapter = listView.adapter
        // Only an attached adapter with zero items hides the list. With one or more items, or with
        // no adapter at all, the list shows and the label is hidden. The function is internal, so
        // other classes in the module can call it after changing the data.
        if (adapter != null && adapter.itemCount == 0) {
            view?.findViewById<RecyclerView>(R.id.recentList)!!.visibility = View.GONE
            view?.findViewById<TextView>(R.id.textEmptyList)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(R.id.recentList)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.textEmptyList)!!.visibility = View.GONE
        }
    }
}
