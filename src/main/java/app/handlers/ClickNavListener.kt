package app.handlers

import android.view.View
import callfilter.app.CoinActivity
import callfilter.app.DisableSecurityActivity

/**
 * Back buttons: clickType selects the screen target is cast to, which is closed.
 */
class ClickNavListener(val target: Any, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (clickType) {
            2 -> (target as CoinActivity).finish()
            3 -> (target as DisableSecurityActivity).finish()
        }
    }
}
