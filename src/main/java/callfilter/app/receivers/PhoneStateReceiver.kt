/*
 * Reacts to phone state broadcasts. Once the state is present and is no longer ringing, it starts
 * AlertService with CALL=EXIT so the call overlay is torn down.
 */
package callfilter.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import callfilter.app.services.AlertService
import w4.e_2

class PhoneStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {

        val serviceIntent = Intent(context, AlertService::class.java)
        val callState = intent.extras?.getString(TelephonyManager.EXTRA_STATE)

        if ((callState != null) && (callState != TelephonyManager.EXTRA_STATE_RINGING)) {

            serviceIntent.putExtra("CALL", "EXIT")

            // Android 8 and later need startForegroundService for a background start, and
            // AlertService calls startForeground even on EXIT. Any failure to start is caught and
            // logged.
            try { if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { context.startForegroundService(serviceIntent) } else { context.startService(serviceIntent) } } catch (ex: Exception) { e_2.a().c(ex)
            Log.d("Callfilter", "Service is already down")}
        }
    }
}
