package notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import callfilter.app.R

/** Posts the "call blocked" notifications on their own channel. */
class NotificationHelper(val context: Context) {

    fun notifyBlocked(number: String, label: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("CallFilter_block",
                context.getString(R.string.sBlockedChannel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, "CallFilter_block")
            .setSmallIcon(R.drawable.ic_negative)
            .setContentTitle(context.getString(R.string.sBlockedTitle, number))
            .setContentText(label)
            .setAutoCancel(true)
            .build()
        // One notification per number: a new block of the same number replaces it.
        manager.notify(number.hashCode(), notification)
    }
}
