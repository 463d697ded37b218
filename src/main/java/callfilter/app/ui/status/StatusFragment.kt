/*
 * Shows the protection status screen: whether this app holds call screening or the default dialer,
 * any temporary disable countdown, and counters kept in shared preferences. onViewCreated does all
 * the setup after inflation. It sets the status visuals from checkDefaultHandler, renders the
 * countdown from the "disable" timestamp, calls refreshStats, configures the download component
 * and wires three buttons to listeners that receive this fragment. refreshStats reads only the
 * "Main" preferences and can be called again to redraw the counters. Because it dereferences view
 * with !!, it must run while the view exists.
 */
package callfilter.app.ui.status

import android.app.role.RoleManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.handlers.ReviewCategoryClickListener
import app.handlers.ReviewQuestionClickListener
import app.handlers.ViewClickListener
import callfilter.app.R
import statusmodel.StatusViewModel
import z1.a_2

class StatusFragment : Fragment() {




    /**
     * Redraws the blocked-call count, database size and last sync date from "Main". Missing counts
     * show 0, and a missing date shows the text "0".
     */
    fun refreshStats() {
        val sharedPref = activity?.applicationContext?.getSharedPreferences(
                "Main", Context.MODE_PRIVATE)
        var blockedNumsTotal = sharedPref?.getInt("blockCounter", 0) ?: 0
        view?.findViewById<TextView>(R.id.blockedNums)?.text = getString(R.string.callsBlocked) + " " +
                blockedNumsTotal.toString()
        var dbSize = sharedPref?.getInt("dbSize", 0) ?: 0
        view?.findViewById<TextView>(R.id.dbSize)?.text = getString(R.string.dbSize) + " " +
                dbSize.toString()
        // An empty database (dbSize 0) turns the textView13 warning red; any other size hides that
        // warning.
        if (dbSize == 0) view!!.findViewById<TextView>(R.id.textView13).setTextColor(Color.RED) else
            view!!.findViewById<TextView>(R.id.textView13).visibility = View.GONE
        var dbUpdateDate = sharedPref?.getString("dbUpdateDate", "0") ?: 0
        view?.findViewById<TextView>(R.id.lastUpdate)?.text = getString(R.string.lastSync) + " " +
                dbUpdateDate

    }

    /**
     * Only inflates fragment_status; all view setup waits for onViewCreated.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val statusViewModel =
                ViewModelProvider(this).get(StatusViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_status, container, false)

        return root
    }

    fun checkDefaultHandler(): Boolean {
        var sdkVersion = Build.VERSION.SDK_INT
        // Below Android 10 (Q), the app counts as active when it is the default dialer package.
        // From Q on, it must hold ROLE_CALL_SCREENING, and that branch needs an attached activity.
        return if (sdkVersion < Build.VERSION_CODES.Q) {
            (activity?.applicationContext?.getSystemService(TelecomManager::class.java)?.defaultDialerPackage ?: false) ==
                    activity?.applicationContext?.packageName
        } else {
           (activity?.applicationContext?.getSystemService(Context.ROLE_SERVICE) as RoleManager)
               .isRoleHeld(RoleManager.ROLE_CALL_SCREENING)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // When protection is active, the two setup buttons are hidden and the enabled image is
        // shown. Otherwise the buttons and the disabled image appear and the status text turns
        // dark red.
        if (checkDefaultHandler()) {
            view.findViewById<Button>(R.id.button21).visibility = View.INVISIBLE
            view.findViewById<Button>(R.id.button22).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.text_status).text = getString(R.string.sStatusSecOn)
            view.findViewById<ImageView>(R.id.imageStatus).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imageStatusDisable).visibility = View.INVISIBLE
        }
        else {
            view.findViewById<Button>(R.id.button21).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.button22).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imageStatus).visibility = View.INVISIBLE
            view.findViewById<ImageView>(R.id.imageStatusDisable).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.text_status).text = getString(R.string.sStatusSecOff)
            view.findViewById<TextView>(R.id.text_status).setTextColor(Color.parseColor("#cf0000"))
        }
        val pref = context?.getSharedPreferences("Settings", 0) // 0 - for private mode
        // "disable" holds a deadline in epoch milliseconds, so 0 or a past value means no active
        // disable. pref is null only when context is null, and then textView12 is left as
        // inflated.
        var disableTime = (pref?.getLong("disable", 0))
        if (disableTime != null) {
            if (disableTime > System.currentTimeMillis()) {
                disableTime -= System.currentTimeMillis()
                // The remaining time is split into hours and minutes: 5,400,000 ms gives 1 hour 30
                // mins. Hours wrap at 24, so 25 hours left shows as 1.
                var mins = (disableTime / 60000) % 60
                var hours = disableTime/3600000%24
                var disableTimeString = getString(R.string.sStatusSecDisabledTimer) +
                        " " + (hours).toString() + " " + getString(R.string.sStatusHours) + " " +
                        (mins).toString() + " " + getString(R.string.sStatusMins)
                view.findViewById<TextView>(R.id.textView12).text = disableTimeString
                view.findViewById<TextView>(R.id.textView12).setTextColor(Color.RED)
            } else {
                view.findViewById<TextView>(R.id.textView12).visibility = View.GONE
            }
        }
        // The counters are drawn after the status block, and refreshStats can rely on the view
        // existing at this point.
        refreshStats()

        // set up the download component before any request is made
        val httpClient = a_2()
        val downloader = a2.a_2.f
        downloader.a = 20000
        downloader.b = 20000
        downloader.c = "PRDownloader"
        downloader.d = httpClient
        downloader.e = u.c()
        a2.b_2.a()


        // The two setup buttons and the refresh button each get a listener built from this
        // fragment and its own integer code.
        view.findViewById<Button>(R.id.button21).setOnClickListener(ReviewQuestionClickListener(this, 9))
        view.findViewById<Button>(R.id.button22).setOnClickListener(ReviewCategoryClickListener(this, 8))
        view.findViewById<Button>(R.id.buttonRefresh).setOnClickListener(ViewClickListener(this, 10))
    }

}
