package utils

import android.telecom.Call
import android.telecom.VideoProfile
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** The current call of the in-call screen and its state as it changes. */
object CallRepository {

    private val subject = BehaviorSubject.create<Int>()
    private var call: Call? = null

    private val callback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            subject.onNext(state)
        }
    }

    /** The state of the current call, the latest one first. */
    fun state(): Observable<Int> = subject

    /** Follows call from now on; null when it is gone. */
    @Suppress("DEPRECATION")
    fun updateCall(call: Call?) {
        this.call?.unregisterCallback(callback)
        this.call = call
        if (call != null) {
            call.registerCallback(callback)
            subject.onNext(call.state)
        }
    }

    fun answer() {
        call?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    fun hangup() {
        call?.disconnect()
    }
}
