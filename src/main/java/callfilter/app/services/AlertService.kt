/*
 * Foreground service that shows a floating call-information window over other apps and removes it
 * again. onStartCommand tears down through dismissOverlay on an EXIT extra or a null intent.
 * Otherwise it posts the foreground notification and inflates alert_frame into a window at the
 * position saved in Settings. It then fills the name, status icon and caption from the text, type
 * and who extras, and wires a close button and a drag listener. alertView and OverlayState.isShown
 * carry the shown window between starts, so dismissOverlay knows what to remove and whether to
 * stop.
 */
package callfilter.app.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationCompat
import callfilter.app.R
import app.handlers.ReviewCategoryClickListener
import kotlin.jvm.internal.Ref
import listeners.OverlayDragListener
import overlay.OverlayState
import w4.e_2

class AlertService : Service() {

    companion object {
        const val NONE = 0
    }

    /**
     * On Android 8 and later this creates the CallFilter_service channel, which is silent, has no
     * lights, badge or vibration, and is visible on the lock screen. It then makes the service
     * foreground with ongoing notification 1. Tapping the notification restarts this service with
     * CALL=NOTE. That is not EXIT, so it takes the overlay path with empty text and type 1.
     */
    @Suppress("DEPRECATION")
    fun showForegroundNotification() {
        val mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val noteIntent = Intent(this, AlertService::class.java)
        noteIntent.putExtra("CALL", "NOTE")
        @SuppressLint("UnspecifiedImmutableFlag")
        val pendingIntent = PendingIntent.getService(this, 3, noteIntent, PendingIntent.FLAG_IMMUTABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val notificationChannel = NotificationChannel(
                    "CallFilter_service",
                    getString(R.string.pas_ServiceName),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationChannel.enableLights(false)
                notificationChannel.setShowBadge(false)
                notificationChannel.enableVibration(false)
                notificationChannel.setSound(null, null)
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                mNotificationManager.createNotificationChannel(notificationChannel)
            } catch (e: Exception) { e_2.a().c(e) }
        }
        val builder = NotificationCompat.Builder(this, "CallFilter_service")
        builder.setTicker(null)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(getString(R.string.pas_ServiceName))
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        builder.setWhen(System.currentTimeMillis())
        builder.setSmallIcon(R.drawable.ic_launcher_foreground)
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        builder.setContentIntent(pendingIntent)
        Log.d("Callfilter", "startForeground called!")
        // startForeground must follow startForegroundService promptly or the system stops the app,
        // which is why both paths of onStartCommand call this first.
        startForeground(1, builder.build())
    }

    /**
     * Removes the foreground notification and the window in alertView. removeView throws
     * IllegalArgumentException for a view that was never attached, and that is caught. stopSelf is
     * called here only while OverlayState.isShown is set.
     */
    fun dismissOverlay() {
        stopForeground(true)
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        alertView?.let { try { windowManager.removeView(it) } catch (e: IllegalArgumentException) { e_2.a().c(e) } }
        if (OverlayState.isShown) { OverlayState.isShown = false; stopSelf() }
    }

    override fun onBind(intent: Intent?): IBinder? { TODO("Not yet implemented") }

    /**
     * Window from the latest overlay start, or null when inflation failed or the overlay
     * permission is missing.
     */
    var alertView: View? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // EXIT still calls startForeground before tearing down, then stops the service and returns
        // without building an overlay. A sticky restart brings a null intent; the overlay went with
        // the killed process, so it is torn down like EXIT.
        when (if (intent == null) "EXIT" else intent.getStringExtra("CALL") ?: "") {
            "EXIT" -> { showForegroundNotification(); dismissOverlay(); stopSelf(); return START_NOT_STICKY }
        }
        val alertText = intent?.getStringExtra("text") ?: ""
        val typeCall = intent?.getIntExtra("type", 1) ?: 1
        val whoCall = intent?.getStringExtra("who") ?: ""
        showForegroundNotification()



        // From Android 8 overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_SYSTEM_ERROR. Both windows span the full width and never take focus, so the phone
        // app keeps input. They also show over the lock screen and dim what lies behind.
        val params = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT) }
        else { @Suppress("DEPRECATION")
        WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT) }



        val settings: SharedPreferences? = applicationContext?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val alertX = settings?.getInt("alertX", 0) ?: 0
        // With no saved position the window sits at the left edge, 300 px above the vertical
        // centre, because y is an offset from the CENTER_VERTICAL gravity.
        val alertY = settings?.getInt("alertY", -300) ?: -300
        params.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        params.x = alertX
        params.y = alertY
        params.dimAmount = 0.1f

        val layoutInflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        var foundView: View? = null
        // Without the permission, or if inflation throws, foundView stays null and the safe calls
        // below skip all view setup. If only addView throws, the detached view is still kept in
        // alertView.
        if ((layoutInflater != null) && (Settings.canDrawOverlays(this))) {
            try {
                foundView = layoutInflater.inflate(R.layout.alert_frame, null)
                windowManager.addView(foundView, params)
            } catch (e: Exception) { e_2.a().c(e) }
        }
        val tView = foundView?.findViewById<TextView>(R.id.textView_name)
        tView?.text = alertText
        val iView = foundView?.findViewById<ImageView>(R.id.imageView_status)
        val cView = foundView?.findViewById<ImageButton>(R.id.imageButtonClose)
        val sView = foundView?.findViewById<TextView>(R.id.textView21)

        // For example, type 5 shows ic_positive with pas_AllowedCall, type 1 shows ic_negative
        // with pas_UnwantedCall, and type 3 shows ic_question with pas_NotDefCall.
        when (typeCall) {
            5 -> { iView?.setImageResource(R.drawable.ic_positive); sView?.text = getString(R.string.pas_AllowedCall) }
            1 -> { iView?.setImageResource(R.drawable.ic_negative); sView?.text = getString(R.string.pas_UnwantedCall) }
            else -> { iView?.setImageResource(R.drawable.ic_question); sView?.text = getString(R.string.pas_NotDefCall) }
        }
        // A non-empty who extra replaces the caption chosen above.
        if ((whoCall != "") && (sView != null)) { sView.text = whoCall }
        cView?.setImageResource(R.drawable.ic_window_close); cView?.setBackgroundColor(getColor(R.color.alertBack)); cView?.setColorFilter(getColor(R.color.alertText))
        cView?.setOnClickListener(ReviewCategoryClickListener(this, 7))

        val contView = foundView?.findViewById<ConstraintLayout>(R.id.root_container)
        // The drag listener reads the overlay view through a shared reference
        contView?.setOnTouchListener(OverlayDragListener(params, windowManager, Ref.ObjectRef<View?>().apply { element = foundView }, this))

        alertView = foundView
        // This is set even when no window was added, so a later EXIT still reaches stopSelf in
        // dismissOverlay.
        OverlayState.isShown = true
        return START_STICKY
    }
}
