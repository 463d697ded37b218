package app.handlers

import android.app.role.RoleManager
import android.content.Intent
import android.os.Build
import android.telecom.TelecomManager
import android.view.View
import callfilter.app.DisableSecurityActivity
import callfilter.app.ui.status.StatusFragment

/**
 * Click listener of several screens; clickType selects the action and the type target is cast to.
 */
class ReviewQuestionClickListener(val target: Any, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (clickType) {
            // 12 hours in ms.
            2 -> (target as DisableSecurityActivity).disableSecurityFor(12 * 60 * 60 * 1000L)
            9 -> { val target = target as StatusFragment
                // From Q the call-screening role is asked for, below Q the default dialer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val roleManager = target.requireContext().getSystemService(RoleManager::class.java)
                    @Suppress("DEPRECATION")
                    target.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING), 1)
                } else {
                    target.startActivity(Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                        .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, target.requireContext().packageName))
                }
            }
        }
    }
}
