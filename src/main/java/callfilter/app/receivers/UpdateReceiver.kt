/*
 * Keeps the periodic update scheduled. scheduleUpdates sets an hourly wall-clock alarm that
 * delivers this receiver again. Each delivery asks Coroutines whether an update is scheduled and,
 * if not, schedules one at the interval set in Settings.
 */
package callfilter.app.receivers

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import scheduling.Coroutines

@Suppress("DEPRECATION")
class UpdateReceiver : BroadcastReceiver() {

    fun scheduleUpdates(context: Context) {
        val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val mIntent = Intent(context, UpdateReceiver::class.java)
        // The same request code and intent are used each time, so the alarm replaces an earlier
        // one. A first trigger at the current time fires almost at once.
        @SuppressLint("UnspecifiedImmutableFlag")
        val mPendingIntent = PendingIntent.getBroadcast(context, 6633, mIntent, PendingIntent.FLAG_IMMUTABLE)
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, mPendingIntent)
    }

    override fun onReceive(context: Context?, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> {
            }
        }
        context?.let {
            val coroutines = Coroutines()
            if (!coroutines.isUpdateScheduled(it)) {
                val pref: SharedPreferences? = it.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val hours = pref?.getInt("updateTime", 24) ?: 24
                // Hours become milliseconds: the default 24 gives 24 * 60 * 60 * 1000 =
                // 86,400,000.
                val interval = hours * 60 * 60 * 1000L
                coroutines.scheduleUpdate(it, interval)
            }
        }
    }
}
