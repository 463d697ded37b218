package statusmodel

import android.content.Context
import android.widget.Button
import android.widget.TextView
import callfilter.app.R
import callfilter.app.ui.status.StatusFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs on the UI thread after a manual update: a count above 0 is stored with the update time
 * and shown; the refresh button is enabled again either way.
 */
class StatusUpdateTask(val count: Int, val fragment: StatusFragment) : Runnable {

    override fun run() {
        if (count > 0) {
            val date = SimpleDateFormat(fragment.getString(R.string.dateTimeFormat), Locale.getDefault()).format(Date())
            fragment.requireContext().getSharedPreferences("Main", Context.MODE_PRIVATE).edit()
                .putInt("dbSize", count).putString("dbUpdateDate", date).apply()
            fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusUpdated)
            fragment.refreshStats()
        }
        fragment.view?.findViewById<Button>(R.id.buttonRefresh)?.isEnabled = true
        fragment.view?.findViewById<Button>(R.id.buttonRefresh)?.isClickable = true
    }
}
