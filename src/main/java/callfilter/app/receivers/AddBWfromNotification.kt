/*
 * Responds to an action broadcast. The addWhiteList action stores the phone extra as a database
 * entry of type 2 and shows a toast with the number. Whatever the action, notification 33 is then
 * cancelled and, before Android 12, the notification shade is closed.
 */
package callfilter.app.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import callfilter.app.R
import storage.BlackListEntry
import storage.Database

class AddBWfromNotification : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getStringExtra("action")
        if (action == "addWhiteList") {
            // With no phone extra nothing is stored, but the notification is still cancelled.
            intent.getStringExtra("phone")?.let {
                Database(context).addEntry(BlackListEntry(it, 2, ""), context)
                val message = context.getString(R.string.sBwAddedWhiteToast)
                Toast.makeText(context, String.format(message, it), Toast.LENGTH_SHORT).show()
            }
        } else if (action == "addBlackList") {
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(33)
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S)
            @Suppress("DEPRECATION")
            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

    }
}
