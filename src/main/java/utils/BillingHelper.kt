package utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import billing.BillingStandIn
import callfilter.app.R

/**
 * Connection to the billing service (here its stand-in); a paid purchase is stored as
 * "isSubscribed", "token" and "order" in "Settings".
 */
class BillingHelper(activity: Activity) {

    companion object {
        var instance: BillingHelper? = null
    }

    /** 0 = not connected, 1 = connected. */
    var status = 0

    fun connect(context: Context) {
        status = 1
    }

    /** Buys the subscription; a failed purchase only shows a toast. */
    fun purchase(activity: Activity) {
        val bought = BillingStandIn.purchase()
        if (bought == null) {
            Toast.makeText(activity, activity.getString(R.string.sPurchaseFailed), Toast.LENGTH_SHORT).show()
            return
        }
        activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("isSubscribed", true).putString("token", bought.first).putString("order", bought.second).apply()
    }
}
