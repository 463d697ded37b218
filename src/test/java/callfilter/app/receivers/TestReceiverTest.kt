/*
 * Checks that the manifest declares TestReceiver and that a boot intent with a phone extra makes
 * it start no activity or service and send no broadcast.
 */
package callfilter.app.receivers

import android.content.Intent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** TestReceiver is registered and does nothing with what it gets. */
@RunWith(RobolectricTestRunner::class)
class TestReceiverTest {
    @Test
    fun registeredAndIgnores() {
        val app = RuntimeEnvironment.getApplication()
        val found = app.packageManager.queryBroadcastReceivers(Intent(app, TestReceiver::class.java), 0)
        // single() fails unless exactly one receiver answers the explicit intent.
        assertEquals(TestReceiver::class.java.name, found.single().activityInfo.name)
        TestReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED).putExtra("phone", "1"))
        val s = shadowOf(app)
        assertNull(s.nextStartedActivity)
        assertNull(s.nextStartedService)
        assertTrue(s.broadcastIntents.isEmpty())
    }
}
