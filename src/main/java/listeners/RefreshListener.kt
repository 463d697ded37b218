package listeners

import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.R

/**
 * Swipe refresh of a screen: 1 reloads CoinActivity's order, 2 DbUpdateSetActivity's subscription
 * views; then the spinner stops.
 */
class RefreshListener(val activity: Any, val type: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        when (type) {
            1 -> (activity as CoinActivity).loadCoinOrder()
            2 -> (activity as DbUpdateSetActivity).updateSubscriptionViews()
        }
        (activity as AppCompatActivity).findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
    }
}
