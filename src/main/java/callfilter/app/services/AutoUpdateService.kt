/*
 * Refreshes the local data files as a scheduled job, and UpdateState.isUpdating keeps runs from
 * overlapping. A run may first re-verify the subscription. It then, in a GlobalScope coroutine,
 * builds request d_2 from MainConfig.updateUrl, the cache dir and a random temp name, and
 * registers a handler. The handler's a method ends the run. Its b method unzips the temp file into
 * files/zzdata, deletes it, and stores the number read from counter.dat with a timestamp. Both
 * paths clear the flag and call jobFinished without reschedule.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import b2.d_2
import callfilter.app.R
import com.downloader.Progress
import handlers.DownloadCallback
import handlers.MainConfig
import archive.ZipLib
import helpers.SubscriptionChecker
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.DownloadStateCallback
import logging.CrashLogWriter
import updates.UpdateState
import w4.e_2
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("DEPRECATION")
class AutoUpdateService : JobService() {

    companion object {
        const val NONE = 0
    }

    val main = MainConfig

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d("Callfilter", "AutoUpdate started!")
        // The flag is set before any work and cleared only in the two callbacks below, so a job
        // starting during an active run takes the else branch.
        if (!UpdateState.isUpdating) {
            UpdateState.isUpdating = true
                val appContext = applicationContext
                // (0..10000).random() includes both ends, giving names such as tempData4821.
                val tempFileName = "tempData" + (0..10000).random()
                val dirPath = "${appContext?.cacheDir}/"
                val serviceContext = applicationContext
                val subscription = SubscriptionChecker(serviceContext)
                // Verification runs only when isSubscribed is stored as true, using the saved
                // token and order; missing values are passed as empty strings.
                if (serviceContext.getSharedPreferences("Settings", Context.MODE_PRIVATE).getBoolean("isSubscribed", false)) {
                    val pref = appContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    val token = pref.getString("token", "") ?: ""
                    val orderId = pref.getString("order", "") ?: ""
                    subscription.verify(token, orderId, 1)
                }
                GlobalScope.launch {
                    val statusresult = getString(R.string.sAutoUpdateLoading)
                    val statusofresult = getString(R.string.sAutoUpdateOf)
                    val statuskresult = getString(R.string.sAutoUpdateKbytes)
                    val lang: String? = (Locale.getDefault().language) + "-" + (Locale.getDefault().country)
                    var lngCode = lang
                    if (lang == null) { lngCode = "nn" }
                    // Forms the stored Security key, two dashes and the language-country tag, for
                    // example ending in --en-US. This goes into the request's d field together
                    // with brand, model and API level.
                    val userAgent = "${appContext.getSharedPreferences("Security", Context.MODE_PRIVATE)?.getString("key", "") ?: ""}--$lngCode"
                    val request = d_2(MainConfig.updateUrl(appContext), dirPath, tempFileName)
                    request.d = "CallFilter 1025 $userAgent (${Build.BRAND} ${Build.MODEL}, API ${Build.VERSION.SDK_INT})"
                    b2.a_2(request).apply {
                        this.l = DownloadCallback
                        this.m = DownloadStateCallback
                        this.j = object : v1.c {
                            override fun a(progress: Progress?) {
                                val percent = progress!!.currentBytes * 100 / progress.totalBytes
                                val current = progress.currentBytes / 1024
                                val total = progress.totalBytes / 1024
                            }
                        }
                    }
                    .d(object : v1.a_2 {
                        // This path clears the flag and ends the job without reschedule, and
                        // unlike b it does not delete the temp file.
                        override fun a(error: a1.a_2?) {
                            UpdateState.isUpdating = false
                            jobFinished(params, false)
                        }

                        override fun b() {
                            GlobalScope.launch {
                                val contHelper = ZipLib()
                                val filesDirZZ = File(appContext?.filesDir, "zzdata")
                                // zzdata is created first so unzip has a target directory, and the
                                // temp archive is deleted once it is unpacked.
                                if (!filesDirZZ.exists()) { filesDirZZ.mkdirs() }
                                contHelper.unzip(dirPath, tempFileName, appContext?.filesDir.toString() + "/zzdata/")
                                val tempFile = "$dirPath$tempFileName"
                                val tempDtaFile = File(tempFile)
                                if (tempDtaFile.exists()) { tempDtaFile.delete() }



                                var dbSize = 0
                                try {
                                    // counter.dat must hold only a number: the text 52340 gives
                                    // dbSize 52340. A missing file or any other text leaves 0,
                                    // which writes an empty CrashLogWriter entry.
                                    val fileContents = File(appContext?.filesDir.toString() + "/zzdata/" + "counter.dat").readText(
                                        Charsets.UTF_8)
                                    dbSize = fileContents.toInt()
                                } catch (ex: Exception) { e_2.a().c(ex) }
                                if (dbSize == 0) {
                                    val crashWriter = CrashLogWriter(appContext, 0)
                                    crashWriter.write("")
                                }



                                // dbSize and the formatted date go to the Main preferences in one
                                // apply, which writes in the background.
                                UpdateState.isUpdating = false
                                val mainPrefs = applicationContext.getSharedPreferences("Main", Context.MODE_PRIVATE)
                                val editor = mainPrefs?.edit()
                                editor?.putInt("dbSize", dbSize)
                                val dtf = SimpleDateFormat(getString(R.string.dateTimeFormat), Locale.getDefault())
                                val updTime = dtf.format(Date())
                                editor?.putString("dbUpdateDate", updTime)
                                editor?.apply()
                                Log.d("Callfilter", "DB update complete!")
                                jobFinished(params, false)
                            }
                        }
                    })
                }

        } else {
            // A run is already active, so this job finishes at once and asks to be rescheduled.
            jobFinished(params, true)
        }
        // Returning true tells the scheduler that work continues after return, so the job ends
        // only when jobFinished is called.
        return true
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    /**
     * Returning false means a job stopped by the system is not rescheduled, and the GlobalScope
     * coroutines keep running regardless.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }
}
