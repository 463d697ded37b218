package handlers

import android.view.View
import utils.CallRepository

/** The hang-up button of the in-call screen. */
object HangupClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        CallRepository.hangup()
    }
}
