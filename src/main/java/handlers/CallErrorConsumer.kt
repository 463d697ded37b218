package handlers

import callfilter.app.CallActivity
import io.reactivex.functions.Consumer

/** Closes the in-call screen, on the main thread. */
class CallErrorConsumer(val activity: CallActivity, val type: Int) : Consumer<Any> {
    override fun accept(value: Any) {
        activity.runOnUiThread { activity.finish() }
    }
}
