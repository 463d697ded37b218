// Stands in for the obfuscated notification builder y.g (NotificationCompat.Builder); hands on to androidx.core.
package y

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

class g_2(context: Context, channel: String) {
    private val builder = NotificationCompat.Builder(context, channel)

    /** The notification under construction: callers set icon, tickerText and when here. */
    var o = Notification()
    /** Accent colour. */
    var l = 0
    /** Content intent. */
    var g: PendingIntent? = null
    /** Priority. */
    var i = 0

    fun e(title: CharSequence?) { builder.setContentTitle(title) }

    fun d(text: CharSequence?) { builder.setContentText(text) }

    fun g(bitmap: Bitmap?) { builder.setLargeIcon(bitmap) }

    /** Sets or clears [flag] in the notification's flags. */
    fun f(flag: Int, on: Boolean) {
        o.flags = if (on) o.flags or flag else o.flags and flag.inv()
    }

    fun a(icon: Int, title: CharSequence?, intent: PendingIntent?) { builder.addAction(icon, title, intent) }

    /** Builds the notification from the fields and the calls above. */
    fun b(): Notification {
        val n = builder.setSmallIcon(o.icon).setTicker(o.tickerText).setWhen(o.`when`)
            .setColor(l).setContentIntent(g).setPriority(i).build()
        n.flags = n.flags or o.flags
        return n
    }

    companion object {
        /** [text] cut to at most 5120 chars. */
        @JvmStatic
        fun c(text: CharSequence?): CharSequence? =
            if (text != null && text.length > 5120) text.subSequence(0, 5120) else text
    }
}
