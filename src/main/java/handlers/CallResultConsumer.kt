/*
 * Consumes call states for CallActivity; each state rewrites both the number and a state text on
 * that screen.
 */
package handlers

import android.telecom.Call
import android.widget.TextView
import callfilter.app.CallActivity
import callfilter.app.R
import io.reactivex.functions.Consumer

/** Shows the number and each new call state on the in-call screen. */
class CallResultConsumer(val activity: CallActivity, val type: Int) : Consumer<Int> {
    override fun accept(state: Int) {
        activity.findViewById<TextView>(R.id.textPhone).text = activity.phoneNumber
        // Five states get their own text; any other, such as new or connecting, shows the
        // connecting text.
        activity.findViewById<TextView>(R.id.textState).text = activity.getString(when (state) {
            Call.STATE_RINGING -> R.string.sCallRinging
            Call.STATE_DIALING -> R.string.sCallDialing
            Call.STATE_ACTIVE -> R.string.sCallActive
            Call.STATE_HOLDING -> R.string.sCallHolding
            Call.STATE_DISCONNECTED -> R.string.sCallEnded
            else -> R.string.sStatusConecting
        })
    }
}
