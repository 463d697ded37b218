package handlers

import android.view.View
import callfilter.app.DbUpdateSetActivity
import utils.BillingHelper

/** The subscribe button: buys the subscription through billing, then refreshes the subscription views. */
class SubscribeClickListener(val billing: BillingHelper, val activity: DbUpdateSetActivity, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        billing.purchase(activity)
        activity.updateSubscriptionViews()
    }
}
