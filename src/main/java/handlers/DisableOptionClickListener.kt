package handlers

import android.view.View
import callfilter.app.DisableSecurityActivity

/**
 * Pause buttons of DisableSecurityActivity: clickType 0 pauses protection for 1 hour, 1 for 24 hours.
 */
class DisableOptionClickListener(val target: Any, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val target = target as DisableSecurityActivity
        when (clickType) {
            0 -> target.disableSecurityFor(60 * 60 * 1000L)
            1 -> target.disableSecurityFor(24 * 60 * 60 * 1000L)
        }
    }
}
