/*
 * Follows the three actions of notification 33, which is posted after ScreeningService logs an
 * unknown caller. The receiver's action puts the number on the white list and cancels the
 * notification, the negative review screen moves it to the black list, and AskActivity's white
 * button moves it back. Another action sent to the receiver only cancels.
 */
package callfilter.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import callfilter.app.receivers.AddBWfromNotification
import callfilter.app.services.ScreeningService
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storage.CallInfo
import storage.Database

/** The actions of the ask notification that ScreeningService posts for an unknown number. */
@RunWith(RobolectricTestRunner::class)
class AskNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val num = "+420777123456"
    private val nm = app.getSystemService(NotificationManager::class.java)

    /**
     * List type of the match; 0 when the number is in neither list.
     */
    private fun listed() = Database(app).lookupNumber(num, app, true).count

    @Test
    fun actionsStoreTheNumber() {
        Robolectric.buildService(ScreeningService::class.java).create().get().logCall(CallInfo(num, "", "", "3", ""), 0)
        // Destructuring expects exactly the order block, not block, more; savedIntent is the
        // intent each PendingIntent wraps.
        val (block, notBlock, more) = shadowOf(nm).getNotification(33).actions.map { shadowOf(it.actionIntent).savedIntent }
        AddBWfromNotification().onReceive(app, notBlock)
        assertEquals(2, listed())
        assertNull(shadowOf(nm).getNotification(33))
        val neg = Robolectric.buildActivity(addReview_negative::class.java, block).setup().get()
        assertEquals(num, neg.findViewById<TextView>(R.id.textPhone).text.toString())
        neg.findViewById<Button>(R.id.buttonReview).performClick()
        // The phone column is unique and addEntry replaces on conflict, so the number switches
        // lists instead of gaining a second row.
        assertEquals(1, listed())
        assertTrue(neg.isFinishing)
        val ask = Robolectric.buildActivity(AskActivity::class.java, more).setup().get()
        assertEquals(num, ask.findViewById<TextView>(R.id.textPhone).text.toString())
        ask.findViewById<Button>(R.id.buttonWhite).performClick()
        assertEquals(2, listed())
    }

    @Test
    fun otherActionOnlyCancels() {
        // A blank notification under id 33 lets the cancel be seen without the service.
        nm.notify(33, Notification())
        AddBWfromNotification().onReceive(app, Intent().putExtra("action", "addBlackList").putExtra("phone", num))
        assertEquals(0, listed())
        assertNull(shadowOf(nm).getNotification(33))
    }
}
