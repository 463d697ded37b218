/*
 * Moves the floating alert window by the finger's travel since touch-down, pushing the new place
 * to WindowManager on each move, and saves it when the finger lifts. The position lives in params,
 * which the service also holds.
 */
package listeners

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import callfilter.app.services.AlertService
import kotlin.jvm.internal.Ref

/**
 * Drags the call alert overlay with the finger; on release its place is stored as "alertX" and
 * "alertY" in "Settings".
 */
class OverlayDragListener(val params: WindowManager.LayoutParams, val windowManager: WindowManager,
                          val viewRef: Ref.ObjectRef<View?>, val service: AlertService) : View.OnTouchListener {
    /**
     * Window position and raw touch point captured at ACTION_DOWN; every move is measured from
     * them.
     */
    private var startX = 0
    private var startY = 0
    private var touchX = 0f
    private var touchY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x; startY = params.y
                touchX = event.rawX; touchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates keep the offset unaffected by the window moving under the
                // finger: down at rawX 100 with x 40, then a move to rawX 130 gives x 70.
                params.x = startX + (event.rawX - touchX).toInt()
                params.y = startY + (event.rawY - touchY).toInt()
                windowManager.updateViewLayout(viewRef.element, params)
            }
            MotionEvent.ACTION_UP -> service.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("alertX", params.x).putInt("alertY", params.y).apply()
        }
        // Every event is consumed, so a drag never reaches the view as a click.
        return true
    }
}
