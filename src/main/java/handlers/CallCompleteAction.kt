package handlers

import android.telecom.Call
import io.reactivex.functions.Predicate

/** Passes the state of a call that has ended. */
object CallCompleteAction : Predicate<Int> {
    override fun test(state: Int): Boolean = state == Call.STATE_DISCONNECTED
}
