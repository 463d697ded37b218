/*
 * Reads "token" and "order" from "Settings", re-checks them, then redraws the subscription views.
 */
package handlers

import android.content.Context
import android.view.View
import callfilter.app.DbUpdateSetActivity
import helpers.SubscriptionChecker

/** A long press re-verifies the stored subscription and refreshes the subscription views. */
class SponsorLongClickListener(val activity: DbUpdateSetActivity) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        val prefs = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        SubscriptionChecker(activity).verify(prefs.getString("token", "") ?: "", prefs.getString("order", "") ?: "", 1)
        activity.updateSubscriptionViews()
        // Returning true consumes the press, so no click follows it.
        return true
    }
}
