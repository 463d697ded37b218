package callfilter.app.services

import android.content.Intent
import android.telecom.Call
import android.telecom.InCallService
import callfilter.app.CallActivity
import utils.CallRepository

/** The in-call service: hands each call to CallRepository and opens CallActivity for it. */
class CallService : InCallService() {

    override fun onCallAdded(call: Call) {
        CallRepository.updateCall(call)
        startActivity(Intent(this, CallActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .setData(call.details.handle))
    }

    override fun onCallRemoved(call: Call) {
        CallRepository.updateCall(null)
    }
}
