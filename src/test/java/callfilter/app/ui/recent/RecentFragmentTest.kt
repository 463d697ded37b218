/*
 * Exercises the recent calls tab over a CallDatabase filled by log. The list shows one row per
 * logged call, and tapping a row opens NumberHistory with that number's calls. A swipe on either
 * screen reloads it. Compact mode merges rows per number after the tab is reopened, and the
 * clear-all menu empties the list after confirmation.
 */
package callfilter.app.ui.recent

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import callfilter.app.R
import callfilter.app.Ui
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import storage.CallDatabase
import storage.CallInfo

/** The recent calls tab and a number's history. */
@RunWith(RobolectricTestRunner::class)
class RecentFragmentTest {
    /**
     * Each call is logged as type 1 code 1091, which a row shows as "Number in your black list";
     * use closes the database after writing.
     */
    private fun log(vararg numbers: String) =
        CallDatabase(Ui.app).use { db -> numbers.forEach { db.addCall(CallInfo(it, "10:00", "", "1", "1091"), 0) } }

    private fun count(v: Activity, id: Int = R.id.recentList) = v.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun listHistoryRefreshCompactAndClear() {
        // Three calls from two numbers give three rows normally and two in compact mode.
        log("+12025550101", "+13035550102", "+12025550101")
        val a = Ui.main(R.id.navigation_recent)
        assertEquals(3, count(a))
        // Row 0 is the newest call, which is the second one from +12025550101.
        val row = a.findViewById<RecyclerView>(R.id.recentList).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+12025550101", row.findViewById<TextView>(R.id.textNumber).text)
        assertEquals("Number in your black list", row.findViewById<TextView>(R.id.textLabel).text)
        row.performClick()
        // The row click starts NumberHistory, which lists the two calls from +12025550101.
        val h = Ui.start(NumberHistory::class.java, Ui.started())
        assertEquals(2, count(h, R.id.viewHistory))
        log("+12025550101")
        // A call logged after the screens are open only shows after a swipe refresh: first 3 in
        // the history, then 4 in the tab.
        Ui.swipe(h.findViewById(R.id.swipeContainer))
        assertEquals(3, count(h, R.id.viewHistory))
        Ui.swipe(a.findViewById(R.id.swipeContainer))
        assertEquals(4, count(a))
        // Compact: one row per number, once the tab is opened again.
        Ui.settings().edit().putBoolean("compactMode", true).apply()
        // Switching tabs away and back reopens the recent tab, which reads compactMode again.
        Ui.click(a, R.id.navigation_settings)
        Ui.click(a, R.id.navigation_recent)
        assertEquals(2, count(a))
        // clearAll asks for confirmation; only the positive button deletes, after which the
        // empty-list text is visible.
        shadowOf(a).clickMenuItem(R.id.clearAll)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Ui.idle()
        assertEquals(0, count(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.textEmptyList).visibility)
    }
}
