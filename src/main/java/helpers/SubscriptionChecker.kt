package helpers

import android.content.Context
import billing.BillingStandIn

/** Checks a subscription with the billing service (here its stand-in) and stores the answer. */
class SubscriptionChecker(val context: Context) {

    /** Stores whether token and order are active as "isSubscribed" in "Settings"; mode 1 is a subscription. */
    fun verify(token: String, order: String, mode: Int) {
        context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("isSubscribed", BillingStandIn.isActive(token, order)).apply()
    }
}
