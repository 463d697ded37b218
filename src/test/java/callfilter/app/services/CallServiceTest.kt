/*
 * Drives CallService through its binder. A proxy adapter records every method called on it, then a
 * ringing call is added and CallActivity must start with the caller's number. The activity's
 * answer and hang-up buttons must reach the adapter as answerCall and disconnectCall. A
 * disconnected update must show "Call ended" and close the activity no sooner than one second
 * later. CallRepository holds the current call across tests, so it is cleared after each one.
 */
package callfilter.app.services

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.widget.Button
import android.widget.TextView
import callfilter.app.CallActivity
import callfilter.app.R
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.CallRepository

/** A call reaching the InCallService opens CallActivity, which answers, hangs up and closes. */
@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    @After
    fun reset() { CallRepository.updateCall(null) }

    /**
     * Every built call uses id "1", so the later updateCall refers to the call that addCall added.
     */
    private fun call(state: Int) = ParcelableCall.ParcelableCallBuilder().setId("1").setState(state)
        .setHandle(Uri.parse("tel:+420777123456")).setChildCallIds(listOf()).setConferenceableCallIds(listOf())
        .createParcelableCall()

    @Test
    fun inCallScreen() {
        val svc = Robolectric.buildService(CallService::class.java).create().get()
        val sent = mutableListOf<String>()
        val binder = IInCallService.Stub.asInterface(svc.onBind(Intent(InCallService.SERVICE_INTERFACE)))
        // The proxy answers every adapter method by recording its name and returning null, so the
        // test sees exactly which commands the activity sends.
        binder.setInCallAdapter(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInCallAdapter::class.java))
            { _, m, _ -> sent += m.name; null } as IInCallAdapter)
        binder.addCall(call(Call.STATE_RINGING))
        // Idling lets the service's handling of the added call run before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("tel:+420777123456", started.dataString)
        // setup takes the activity through create, start and resume with the started intent, so it
        // reads the number from the intent's data.
        val act = Robolectric.buildActivity(CallActivity::class.java, started).setup().get()
        fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
        assertEquals("+420777123456" to "Ringing", text(R.id.textPhone) to text(R.id.textState))
        act.findViewById<Button>(R.id.answer).performClick()
        act.findViewById<Button>(R.id.hangup).performClick()
        assertEquals(listOf("answerCall", "disconnectCall"), sent)
        // The time is taken just before the disconnect so the delay before finishing can be
        // measured.
        val t = System.currentTimeMillis()
        binder.updateCall(call(Call.STATE_DISCONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Call ended", text(R.id.textState))
        waitFor { act.isFinishing }
        // The activity must wait at least 1000 ms after the disconnect before it finishes, which
        // is why waitFor, with its 10 s limit, is used.
        assertTrue(System.currentTimeMillis() - t >= 1000)
    }
}
