/*
 * Reloads the black list from the database on a swipe-to-refresh gesture, rebuilds the
 * RecyclerView adapter from the new entries, switches between the list and an empty-list message,
 * and then stops the refresh spinner.
 */
package app.handlers

import lists.BlackListAdapter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.BlackList
import callfilter.app.R
import storage.BlackListEntry
import storage.Database
import kotlin.jvm.internal.Ref

/**
 * Swipe-to-refresh handler for the black list. Reloads from the database using the list type
 * in the shared IntRef, so the caller can change it between refreshes.
 */
class BlackListRefreshListener (val listData: Ref.ObjectRef<List<BlackListEntry>>, val db: Database, val listType: Ref.IntRef, val activity: BlackList) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh(){
        // Writing the result back into the shared ObjectRef lets the caller see the same list that
        // the new adapter shows.
        listData.element = db.loadList(listType.element)
        var listViewBW: RecyclerView = activity.findViewById(R.id.viewBW)
        listViewBW.adapter = BlackListAdapter(listData.element)
        listViewBW.adapter?.notifyDataSetChanged()
        // With zero entries, the RecyclerView is hidden and the empty-list text is shown.
        // Otherwise the list is shown and the text is hidden, so exactly one of the two is
        // visible.
        if (listViewBW.adapter?.itemCount == 0) {
            listViewBW.visibility = View.GONE
            val textEmptyBList: TextView = activity.findViewById<TextView>(R.id.textEmptyBList)
            textEmptyBList.visibility = View.VISIBLE
        } else {
            listViewBW.visibility = View.VISIBLE
            val textEmptyBList: TextView = activity.findViewById<TextView>(R.id.textEmptyBList)
            textEmptyBList.visibility = View.GONE
        }
        // Clearing isRefreshing ends the spinner. Without this, the indicator keeps spinning after
        // the reload.
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false

    }
}
