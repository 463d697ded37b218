// Stands in for the obfuscated crash-report client w4.e (Firebase Crashlytics): writes to the Android log.
package w4

import android.util.Log

class e_2 private constructor() {
    /** Logs [message]. */
    fun b(message: String) {
        Log.i("Callfilter", message)
    }

    /** Logs [throwable] with its stack trace. */
    fun c(throwable: Throwable) {
        Log.e("Callfilter", "Recorded exception", throwable)
    }

    companion object {
        private val instance = e_2()

        /** The shared instance. */
        @JvmStatic
        fun a(): e_2 = instance
    }
}
