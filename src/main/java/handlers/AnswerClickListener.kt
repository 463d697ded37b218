package handlers

import android.view.View
import utils.CallRepository

/** The answer button of the in-call screen. */
object AnswerClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        CallRepository.answer()
    }
}
