/*
 * Checks the status tab in two states. With the call screening role held and a pause set ahead, it
 * shows protection on and hides the role button. It also shows the remaining pause time, the block
 * count, the database size and the last update, read from the "Main" preferences. Without the
 * role, it shows the disabled image and red text, and its buttons request the role and open
 * HelpPrivacy.
 */
package callfilter.app.ui.status

import android.app.role.RoleManager
import android.graphics.Color
import android.view.View
import android.widget.TextView
import callfilter.app.HelpPrivacy
import callfilter.app.R
import callfilter.app.Ui
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The status tab. */
@RunWith(RobolectricTestRunner::class)
class StatusScreenTest {
    @Test
    fun onPausedAndCounted() {
        Ui.app.getSharedPreferences("Main", 0).edit().putInt("blockCounter", 5).putInt("dbSize", 1200)
            .putString("dbUpdateDate", "01.02.2026 10:00").apply()
        // The extra 30 s keeps the remaining time above 125 minutes while the screen opens, so it
        // reads 2 hours 5 minutes.
        Ui.settings().edit().putLong("disable", System.currentTimeMillis() + 125 * 60000L + 30000).apply()
        // Holding ROLE_CALL_SCREENING is what makes the tab show protection as on.
        shadowOf(Ui.app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        val a = Ui.main()
        assertEquals("Protection is on", Ui.text(a, R.id.text_status))
        // button21 requests the role, so it is hidden while the role is held.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.button21).visibility)
        assertEquals("Protection paused for 2 hours 5 minutes", Ui.text(a, R.id.textView12))
        assertEquals("Calls blocked: 5", Ui.text(a, R.id.blockedNums))
        assertEquals("Numbers in database: 1200", Ui.text(a, R.id.dbSize))
        // textView13 is hidden while protection is on, and shown in red when it is off.
        assertEquals(View.GONE, a.findViewById<View>(R.id.textView13).visibility)
        assertEquals("Last update: 01.02.2026 10:00", Ui.text(a, R.id.lastUpdate))
    }

    @Test
    fun offAsksForRoleAndHelps() {
        // A pause that has run out is not shown.
        Ui.settings().edit().putLong("disable", System.currentTimeMillis() - 1000).apply()
        val a = Ui.main()
        // A pause whose end time has passed leaves textView12 hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.textView12).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imageStatusDisable).visibility)
        assertEquals(Color.RED, a.findViewById<TextView>(R.id.textView13).currentTextColor)
        // With no dbUpdateDate stored, the label shows 0.
        assertEquals("Last update: 0", Ui.text(a, R.id.lastUpdate))
        Ui.click(a, R.id.button21)
        val ask = Ui.started()
        // button21 starts the system request for the call screening role.
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, ask.action)
        assertEquals(RoleManager.ROLE_CALL_SCREENING, ask.getStringExtra("android.intent.extra.ROLE_NAME"))
        // button22 opens the HelpPrivacy screen.
        Ui.click(a, R.id.button22)
        Ui.opened(HelpPrivacy::class.java)
    }
}
