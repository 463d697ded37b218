package recent

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.MainActivity
import callfilter.app.R
import callfilter.app.ui.recent.RecentFragment
import storage.CallDatabase

/** OK of the "clear all" dialog: empties the call log and shows the emptied list. */
class ClearAllConfirmListener(val fragment: RecentFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val database = CallDatabase(fragment.requireContext())
        database.clearAll()
        fragment.view?.findViewById<RecyclerView>(R.id.recentList)?.adapter =
            RecentAdapter(database.getRecentCalls(1), fragment.activity as MainActivity)
        fragment.updateEmptyState()
    }
}
