/*
 * Runs one click action chosen by clickType, casting target to the screen that type belongs to: a
 * coin order check, an update-interval help dialog, closing the alert overlay, or opening privacy
 * help. A clickType other than 1, 2, 7 or 8 does nothing, and a target of the wrong type throws
 * ClassCastException at the cast.
 */
package app.handlers

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.HelpPrivacy
import callfilter.app.R
import callfilter.app.services.AlertService
import callfilter.app.ui.status.StatusFragment
import helpers.SubscriptionChecker

/**
 * Click listener of several screens; clickType selects the action and the type target is cast to.
 */
class ReviewCategoryClickListener(val target: Any, val clickType: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (clickType) {
            1 -> { val target = target as CoinActivity
                // The typed coin order is saved and verified as the order, with the stored token.
                val prefs = target.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val order = target.findViewById<EditText>(R.id.editTextTextPersonName).text.toString()
                prefs.edit().putString("coinOrder", order).apply()
                // A missing token is passed as an empty string, not null; the check runs before
                // loadCoinOrder, so the reload comes after both preference writes.
                SubscriptionChecker(target).verify(prefs.getString("token", "") ?: "", order, 1)
                target.loadCoinOrder()
            }
            2 -> { val target = target as DbUpdateSetActivity
                // The dialog only explains the interval; OK has no listener and just dismisses it.
                AlertDialog.Builder(target)
                    .setTitle(R.string.menuUpdateInterval)
                    .setMessage(R.string.sUpdateIntervalHelp)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
            7 -> (target as AlertService).dismissOverlay()
            // requireContext throws if the fragment is no longer attached when the click arrives.
            8 -> { val target = target as StatusFragment
                target.startActivity(Intent(target.requireContext(), HelpPrivacy::class.java))
            }
        }
    }
}
