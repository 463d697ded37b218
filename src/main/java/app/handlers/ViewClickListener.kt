/*
 * Handles clicks for many screens through one listener class, where clickType picks the action and
 * target is cast to the screen type that action expects. Codes 0 to 9 open an email chooser, start
 * an activity, navigate between fragments or call a method on the target. Any other code is
 * treated as the status screen's refresh button. That button cancels and reschedules periodic job
 * 89 for AutoUpdateService. Then, unless UpdateState.isUpdating is already true, it sets that flag
 * and launches AutoUpdateCoroutine in the background.
 */
package app.handlers

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import callfilter.app.CoinActivity
import callfilter.app.DbUpdateSetActivity
import callfilter.app.DisableSecurityActivity
import callfilter.app.First5Fragment
import callfilter.app.HelpDefaultApp10
import callfilter.app.HelpDefaultApp79
import callfilter.app.HelpPrivacy
import callfilter.app.HelpUsActivity
import callfilter.app.R
import callfilter.app.Second4Fragment
import callfilter.app.UnsafeSettings
import callfilter.app.addReview_negative
import callfilter.app.services.AutoUpdateService
import callfilter.app.ui.status.AutoUpdateCoroutine
import callfilter.app.ui.CacheManagement
import callfilter.app.ui.status.StatusFragment
import handlers.MainConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import helpers.SubscriptionChecker
import updates.UpdateState

/**
 * The constructor does not check that target matches clickType. A mismatched pair fails only at
 * click time, with a ClassCastException from the cast inside the matching branch.
 */
class ViewClickListener (val target: Any, val clickType:Int) : View.OnClickListener {
    override fun onClick(view: View?){
        when (clickType) {
            0 ->
            { val target=target as CoinActivity
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:" + "info@support.example") // only email apps should handle this
                intent.putExtra(Intent.EXTRA_SUBJECT, "[Android] Coin activation issue")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                target.startActivity(Intent.createChooser(intent, ""))
            }
            1 -> { val target=target as DbUpdateSetActivity
                target.startActivity(Intent(target.applicationContext, CoinActivity::class.java))
            }
            2 -> {
                val target = target as DisableSecurityActivity
                // The duration is 180 × 60 × 1000 = 10,800,000 ms, which is three hours. The L
                // suffix makes the product a Long.
                target.disableSecurityFor(180*60*1000L)
            }
            3 -> {  val target=target as First5Fragment
                target.findNavController().navigate(R.id.action_First5Fragment_to_Second4Fragment)
            }
            4 -> {  val target=  target as HelpDefaultApp79
                target.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target.getString(R.string.sHelpPrivacyUrl))))
            }
            5 -> {  val target=target as HelpPrivacy
                // On SDK 28 and lower this opens HelpDefaultApp79, and on 29 and higher it opens
                // HelpDefaultApp10. finish() then takes HelpPrivacy off the back stack.
                val nextIntent = if (Build.VERSION.SDK_INT < 29) Intent(target,HelpDefaultApp79::class.java) else Intent(target,HelpDefaultApp10::class.java)
                target.startActivity(nextIntent)
                target.finish()
            }
            6 -> {  val target= target as HelpUsActivity
                // The market: URI needs a store app to handle it. If none is installed,
                // ActivityNotFoundException sends the user to the same search as a web URL
                // instead.
                try {
                    target.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SamplePublisher")))
                } catch (e: ActivityNotFoundException) {
                    target.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:SamplePublisher")))
                }
            }
            7 -> {  val target=target as Second4Fragment
                target.findNavController().navigate(R.id.action_Second4Fragment_to_First5Fragment)
            }
            8 -> {  val target=target as UnsafeSettings
                target.startActivity(Intent(target, CacheManagement::class.java))
            }
            9 -> {  val target=target as addReview_negative
                target.startFinalReview(5)
            }
            else -> { val target = target as StatusFragment
                // settings is null when the fragment has no context.
                val settings = target.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)

                // Falls back to 24 hours both when the key is absent and when settings is null.
                val intervalInHours = ( settings?.getInt("updateTime",24) ?: 24)
                // The Int 3,600,000 is multiplied by a Long, so the result is a Long. For example,
                // 24 hours gives 86,400,000 ms.
                val interval = 60*60*1000*intervalInHours.toLong()
                val scheduler = target.requireContext().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
                // Removes any existing job 89, so the job built below with the same ID carries the
                // current interval.
                scheduler.cancel(89)
                val componentName = ComponentName(target.requireContext(),AutoUpdateService::class.java)
                val info = JobInfo.Builder(89, componentName)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(interval)
                    // The Builder is changed in place through info. The estimated-bytes call
                    // exists only from API 28 (P) and reports 2409600 download bytes and 1 upload
                    // byte.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { info.setEstimatedNetworkBytes(2409600L,1) }
                    // A persisted job is kept across device reboots.
                    info.setPersisted(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { info.setRequiresBatteryNotLow(true) }
                scheduler.schedule(info.build())

                // The button is disabled before the state check. The !! throws if the fragment has
                // no view.
                target.view?.findViewById<Button>(R.id.buttonRefresh)!!.isEnabled = false
                target.view?.findViewById<Button>(R.id.buttonRefresh)!!.isClickable = false
                // When an update is already running, the status text says so and the button is
                // enabled again. Only the other branch starts work.
                if (UpdateState.isUpdating == true) {
                    target.view?.findViewById<TextView>(R.id.textUpdateStatus)?.setText(target.getString(R.string.sStatusAlreadyUpdating))
                    target.view?.findViewById<Button>(R.id.buttonRefresh)?.isEnabled = true
                    target.view?.findViewById<Button>(R.id.buttonRefresh)?.isClickable = true
                } else {
                    // The flag is set before the coroutine launches, so a second click arriving in
                    // the meantime takes the already-updating branch.
                    UpdateState.isUpdating = true
                    // The range 0..10000 is inclusive at both ends, giving a name such as
                    // "tempData4821" for the temporary download.
                    val random = (0..10000).random()
                    val tempData = "tempData" + random
                    var dirPath = target.context?.cacheDir.toString() + "/"
                    if (target.context != null) {
                        val context = target.requireContext()
                        val subscriptionChecker = SubscriptionChecker(context)
                        // Subscription verification runs only when isSubscribed is true. A missing
                        // token or order is passed as an empty string.
                        if (context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("isSubscribed", false)) {
                            val sharedPreferences = target.requireContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                            subscriptionChecker.verify(sharedPreferences.getString("token","") ?: "", sharedPreferences.getString("order","") ?: "", 1)
                        }
                    }
                    target.view?.findViewById<TextView>(R.id.textUpdateStatus)?.setText(target.getString(R.string.sStatusConecting))
                    // GlobalScope ties the coroutine to no lifecycle, so it is not cancelled with
                    // the fragment. requireContext() inside it is evaluated only when the
                    // coroutine body runs.
                    GlobalScope.launch { AutoUpdateCoroutine(target, MainConfig.updateUrl(target.requireContext()), dirPath, tempData).invoke() }}
            }
        }
    }
}
