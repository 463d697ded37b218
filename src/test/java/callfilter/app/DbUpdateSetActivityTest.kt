/*
 * Checks how the interval spinner schedules job 89. A non-subscriber may pick 48 h, but a pick
 * below a day brings a toast and 24 h. A subscriber gets every interval, and the stored one is
 * shown again on the next start.
 */
package callfilter.app

import android.app.job.JobScheduler
import android.os.Looper
import android.widget.Spinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.BillingHelper

/** The update interval spinner. */
@RunWith(RobolectricTestRunner::class)
class DbUpdateSetActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun spinner() = Robolectric.buildActivity(DbUpdateSetActivity::class.java).setup().get()
        .findViewById<Spinner>(R.id.spinner)

    private fun select(s: Spinner, position: Int): Long? {
        s.setSelection(position)
        // Lets the selection listener run before the pending job is read; null means no job 89.
        shadowOf(Looper.getMainLooper()).idle()
        return app.getSystemService(JobScheduler::class.java).getPendingJob(89)?.intervalMillis
    }

    @After
    fun reset() {
        BillingHelper.instance = null
    }

    @Test
    fun belowDayIsForSponsorsOnly() {
        val s = spinner()
        assertEquals(48 * 3600000L, select(s, 8))
        assertEquals(app.getString(R.string.sBwSavedToast), ShadowToast.getTextOfLatestToast())
        // Back to 24 h with the toast, and the job follows.
        assertEquals(24 * 3600000L, select(s, 0))
        assertTrue(ShadowToast.showedToast(app.getString(R.string.db_toast_only_sponsors_error)))
        // Position 7 is 24 h in the interval table, so the spinner returned to a day.
        assertEquals(7, s.selectedItemPosition)
    }

    @Test
    fun sponsorGetsEachIntervalOfTable() {
        app.getSharedPreferences("Settings", 0).edit().putBoolean("isSubscribed", true).apply()
        val s = spinner()
        // List index equals spinner position, and each interval is hours times 3600000 ms, so 12 h
        // at position 6 is 43200000 ms.
        listOf(1, 2, 3, 4, 6, 8, 12, 24, 48).forEachIndexed { i, h -> assertEquals(h * 3600000L, select(s, i)) }
        // The stored interval is shown on the next start.
        assertEquals(8, spinner().selectedItemPosition)
    }
}
