/*
 * Runs AlertService with overlay permission and watches its window through the window manager
 * shadow. A call intent adds one view with the number and caller, a drag stores the new position
 * in Settings, and the close button removes it. A second call reuses the stored x. Ringing starts
 * nothing, and going idle starts the service again to take the view down.
 */
package callfilter.app.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import callfilter.app.R
import callfilter.app.receivers.PhoneStateReceiver
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import overlay.OverlayState

/** The call alert overlay, its drag and its removal. */
@RunWith(RobolectricTestRunner::class)
class AlertServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * OverlayState is global, so a shown flag must not leak into the next test.
     */
    @After
    fun reset() { OverlayState.isShown = false }

    private fun call(type: Int, who: String) = Intent(app, AlertService::class.java)
        .putExtra("CALL", "CALL").putExtra("text", "+420777123456").putExtra("type", type).putExtra("who", who)

    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun state(s: String) = PhoneStateReceiver().onReceive(app, Intent().putExtra(TelephonyManager.EXTRA_STATE, s))

    @Test
    fun overlayShowsMovesAndCloses() {
        ShadowSettings.setCanDrawOverlays(true)
        val ctl = Robolectric.buildService(AlertService::class.java, call(1, "Bank")).create().startCommand(0, 1)
        val svc = ctl.get()
        // A lambda, so each call reads the views added at that moment.
        val views = { Shadow.extract<ShadowWindowManagerImpl>(svc.getSystemService(Context.WINDOW_SERVICE)).views }
        val v = svc.alertView!!
        assertEquals(listOf(v), views())
        assertEquals("+420777123456", v.findViewById<TextView>(R.id.textView_name).text.toString())
        assertEquals("Bank", v.findViewById<TextView>(R.id.textView21).text.toString())
        val root = v.findViewById<View>(R.id.root_container)
        touch(root, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(root, MotionEvent.ACTION_MOVE, 25f, 45f)
        touch(root, MotionEvent.ACTION_UP, 25f, 45f)
        val sets = app.getSharedPreferences("Settings", 0)
        // The finger moved 20 right and 40 down from 5,5; the stored x is 20 and the stored y is
        // -260.
        assertEquals(20 to -260, sets.getInt("alertX", 0) to sets.getInt("alertY", 0))
        v.findViewById<View>(R.id.imageButtonClose).performClick()
        assertTrue(views().isEmpty())
        assertFalse(OverlayState.isShown)

        // Type 5 with an empty caller shows the allowed-call text, and the new view starts at the
        // stored x.
        ctl.withIntent(call(5, "")).startCommand(0, 2)
        val v2 = svc.alertView!!
        assertEquals(app.getString(R.string.pas_AllowedCall), v2.findViewById<TextView>(R.id.textView21).text.toString())
        assertEquals(20, (v2.layoutParams as WindowManager.LayoutParams).x)
        state(TelephonyManager.EXTRA_STATE_RINGING)
        assertNull(shadowOf(app).peekNextStartedService())
        state(TelephonyManager.EXTRA_STATE_IDLE)
        // The intent the idle state started is delivered to the same service, which removes the
        // view.
        ctl.withIntent(shadowOf(app).nextStartedService).startCommand(0, 3)
        assertTrue(views().isEmpty())
    }

    @Test
    fun exitWithoutOverlayAndStickyRestartStopService() {
        // Off-hook makes the receiver start the service; with no overlay it stops itself.
        state(TelephonyManager.EXTRA_STATE_OFFHOOK)
        val exit = Robolectric.buildService(AlertService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertTrue(shadowOf(exit.get()).isStoppedBySelf)
        val restarted = Robolectric.buildService(AlertService::class.java).create().get()
        (restarted as Service).onStartCommand(null, Service.START_FLAG_RETRY, 1)
        assertTrue(shadowOf(restarted).isStoppedBySelf)
        assertNull(restarted.alertView)
    }
}
