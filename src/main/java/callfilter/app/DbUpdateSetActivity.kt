/*
 * Settings screen for how often the database auto-update job runs, and for the subscription offer.
 * A spinner position maps to an hour count stored as "updateTime" in the "Settings" preferences,
 * and onCreate maps the stored hours back to a position. saveUpdateInterval reschedules the
 * periodic AutoUpdateService job only when the hour count actually changes. Positions below 7, the
 * intervals shorter than 24 hours, take effect only when isSubscribed is true. One BillingHelper
 * instance is shared through its companion field, created on first need and connected from both
 * onCreate and onResume before the subscription views are shown or hidden.
 */
package callfilter.app

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callfilter.app.services.AutoUpdateService
import app.handlers.ReviewCategoryClickListener
import handlers.SponsorLongClickListener
import handlers.SubscribeClickListener
import app.handlers.ViewClickListener
import listeners.RefreshListener
import utils.BillingHelper

class DbUpdateSetActivity : AppCompatActivity() {

    companion object {
        const val NO_VALUE: Int = 0

        /**
         * Maps a position to hours, the inverse of the table in onCreate: position 4 gives 6 hours
         * and position 8 gives 48, while any unlisted position falls back to 24.
         */
        @JvmStatic
        fun saveUpdateInterval(context: DbUpdateSetActivity, updateInterval: Int) {
            val updateTime =   when (updateInterval) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 6
                5 -> 8
                6 -> 12
                7 -> 24
                8 -> 48
                else -> 24
            }
            val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val editor = prefs?.edit()
            // Read before the new value is written so the comparison sees the previous setting.
            // Re-selecting the current interval therefore reschedules nothing and shows no toast.
            val oldTime = prefs?.getInt("updateTime", 24) ?: 24

            editor?.putInt("updateTime", updateTime)
            editor?.apply()

            if (oldTime != updateTime) {
                //cancel the running update job
                (context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(89)

                //set a new AutoUpdate Job
                val autoUpdateJob = (context.getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler)

                // The same job id 89 is used for the cancel above and for this schedule, so the
                // new job takes the place of the old one.
                val builder = JobInfo.Builder(
                        89,
                        ComponentName(context, AutoUpdateService::class.java)
                ).apply {
                    setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)

                    // Hours to milliseconds as a Long, e.g. 6 hours gives 6 * 60 * 60 * 1000 =
                    // 21,600,000 ms.
                    setPeriodic(updateTime * 60 * 60 * 1000L)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                        setEstimatedNetworkBytes(2409600L, 1L)
                    }
                    // Keeps the job scheduled across device reboots.
                    setPersisted(true)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        setRequiresBatteryNotLow(true)
                    }

                }

                autoUpdateJob.schedule(builder.build())

                Toast.makeText(context.applicationContext, context.getString(R.string.sBwSavedToast), Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_db_update_set)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        delegate.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)

        val updateTimeList = findViewById<Spinner>(R.id.spinner)
        updateTimeList?.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Fires on selection changes, including those made by setSelection. A non-subscriber
            // choosing a position below 7 gets a toast and the spinner is moved to 7. That move
            // reaches this listener again and saves 24 hours. Position 8 (48 hours) is saved for
            // everyone.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val prefs = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                val isSponsor = prefs?.getBoolean("isSubscribed", false) ?: false
                if (position < 7) {
                    if (isSponsor) {
                        saveUpdateInterval(this@DbUpdateSetActivity, position)
                    } else {
                        Toast.makeText(applicationContext, getString(R.string.db_toast_only_sponsors_error), Toast.LENGTH_SHORT).show()
                        findViewById<Spinner>(R.id.spinner).setSelection(7)
                    }
                } else {
                    saveUpdateInterval(this@DbUpdateSetActivity, position)
                }
            }

        }
        val prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val updateTime = prefs?.getInt("updateTime", 24) ?: 24

        // Stored hour counts outside the table select position 7, the 24-hour entry.
        val updateInterval =    when (updateTime) {
            1 -> 0
            2 -> 1
            3 -> 2
            4 -> 3
            6 -> 4
            8 -> 5
            12 -> 6
            24 -> 7
            48 -> 8
            else -> 7
        }

        // Restoring the saved position can also reach onItemSelected. For hours in the table the
        // position maps back to the same value, so saveUpdateInterval finds no change.
        findViewById<Spinner>(R.id.spinner).setSelection(updateInterval)

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(RefreshListener(this, 2))

        findViewById<TextView>(R.id.help).setOnClickListener(ReviewCategoryClickListener(this, 2))
        findViewById<Button>(R.id.button44).setOnClickListener(ViewClickListener(this, 1))

        // Create and establish connection with BillingHelper
        if (BillingHelper.instance == null) {BillingHelper.instance = BillingHelper(this)}
        var billing = BillingHelper.instance as BillingHelper
        // connect is only called while status is 0; onResume repeats the same check.
        if (billing.status==0) billing.connect(applicationContext)
        updateSubscriptionViews()
        // Listener for long click
        findViewById<TextView>(R.id.textView27).setOnLongClickListener(SponsorLongClickListener(this))
        findViewById<Button>(R.id.button43).setOnClickListener(SubscribeClickListener(billing, this, 0))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }


    public override fun onResume() {
        super.onResume()
        // Begin by creating and establishing connection with BillingHelper
        if (BillingHelper.instance == null) {BillingHelper.instance = BillingHelper(this)}
        var billing = BillingHelper.instance as BillingHelper
        if (billing.status==0) billing.connect(applicationContext)
        //check if subscribed and hide Elements if so
        updateSubscriptionViews()
    }

    fun showSubscribeViews() {
        findViewById<TextView>(R.id.textView25).visibility = View.VISIBLE
        findViewById<Button>(R.id.button43).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textView28).visibility = View.VISIBLE
        findViewById<Button>(R.id.button44).visibility = View.VISIBLE
    }

    fun hideSubscribeViews() {
        findViewById<TextView>(R.id.textView25).visibility = View.GONE
        findViewById<Button>(R.id.button43).visibility = View.GONE
        findViewById<TextView>(R.id.textView28).visibility = View.GONE
        findViewById<Button>(R.id.button44).visibility = View.GONE
    }

    /**
     * Subscribers have the two texts and two buttons of the offer hidden, and everyone else sees
     * them. Runs after each billing setup so the screen follows the stored flag.
     */
    fun updateSubscriptionViews() {
        val prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val isSub = prefs?.getBoolean("isSubscribed", false) ?: false

        if (isSub) {
            hideSubscribeViews()
        } else {
            showSubscribeViews()
        }
    }
}
