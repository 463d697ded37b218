/*
 * Schedules the hourly update alarm through UpdateReceiver.scheduleUpdates on boot completion and,
 * through the identical else branch, on any other broadcast it receives.
 */
package callfilter.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

@Suppress("DEPRECATION")
class BootCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action.equals(android.content.Intent.ACTION_BOOT_COMPLETED, ignoreCase = false)) {
            UpdateReceiver().scheduleUpdates(context)
        } else {
            UpdateReceiver().scheduleUpdates(context)
        }
    }
}
