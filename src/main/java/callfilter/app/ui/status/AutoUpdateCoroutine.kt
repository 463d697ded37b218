/*
 * Drives an update download for the status screen, shows its progress in textUpdateStatus, then
 * unpacks the result into filesDir/zzdata and refreshes the status with the record count read from
 * counter.dat. invoke assembles the request from url, dirPath and fileName, sets a descriptive
 * client string on the builder, and attaches DownloadCallback, DownloadStateCallback, a progress
 * handler and a completion handler. The completion handler's success method does its file work in
 * a GlobalScope coroutine and posts view changes back with runOnUiThread. Both the success and
 * failure methods clear UpdateState.isUpdating and finish with a StatusUpdateTask.
 */
package callfilter.app.ui.status

import android.os.Build
import android.util.Log
import android.widget.TextView
import handlers.DownloadCallback
import archive.ZipLib
import callfilter.app.R
import com.downloader.Progress
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.DownloadStateCallback
import statusmodel.StatusUpdateTask
import updates.UpdateState
import java.io.File
import java.util.Locale

class AutoUpdateCoroutine(val fragment: StatusFragment, val url: String, val dirPath: String, val fileName: String) {

    suspend fun invoke() {
        val sAutoUpdateLoading = fragment.getString(R.string.sAutoUpdateLoading)
        val sAutoUpdateOf = fragment.getString(R.string.sAutoUpdateOf)
        val sAutoUpdateKbytes = fragment.getString(R.string.sAutoUpdateKbytes)
        var appVersion = 1025
        // Locale tag such as "en-US": the language code, a dash, then the country code.
        var lang = Locale.getDefault().language + "-" + Locale.getDefault().country ?: "nn"

        // The stored "key" value from the private "Security" preferences is joined to the locale
        // tag with "--", giving "<key>--en-US".
        var keyAndLocale = (fragment.requireActivity().getSharedPreferences(
                "Security", 0)?.getString("key", "") ?: "") + "--" + lang
        val downloadRequestBuilder = b2.d_2(url, dirPath, fileName)


        // Produces "CallFilter 1025 <key>--<locale> (<brand> <model>, API <level>)", built from
        // the build constants of the running device.
        downloadRequestBuilder.d = "CallFilter " + appVersion + " " + keyAndLocale + " (" + Build.BRAND + " " + Build.MODEL + ", API " + Build.VERSION.SDK_INT + ")"
        val downloadRequest = b2.a_2(downloadRequestBuilder)
        downloadRequest.l = DownloadCallback
        downloadRequest.m = DownloadStateCallback
        downloadRequest.j = object : v1.c {
                            override fun a(progress: Progress?) {
                                // Integer percentage: 512000 of 1024000 bytes gives 50, shown as
                                // "50 % (500 of 1000" plus the localized words, with both KB
                                // figures truncated by dividing by 1024.
                                val progressPercent: Long = progress!!.currentBytes * 100 / progress.totalBytes
                                fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = sAutoUpdateLoading +
                                        " " + progressPercent.toString() + " % (" + (progress.currentBytes/1024).toString() +
                                        " " + sAutoUpdateOf + " " + (progress.totalBytes/1024).toString() + " " + sAutoUpdateKbytes + ")"
                            }
                        }

        downloadRequest.d(object : v1.a_2 {
            // Success path: the status text changes at once, then file work moves off the main
            // thread, because GlobalScope.launch without a dispatcher runs on Dispatchers.Default.
            override fun b() {
                fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusDownloaded)
                GlobalScope.launch {
                    val path: File = File(fragment.context?.filesDir, "zzdata")
                    // unzip writes into this directory, so it is created first.
                    if (!path.exists()) {
                        path.mkdirs()
                    }
                    Log.d("Callfilter", dirPath+"/"+fileName)
                    Log.d("Callfilter", fragment.context?.filesDir.toString() + "/zzdata/")
                    ZipLib().unzip(dirPath, fileName, fragment.context?.filesDir.toString() + "/zzdata/")
                    // After unpacking, the downloaded archive is removed if it is still present,
                    // so only the extracted data remains.
                    File(ZipLib().filePath(dirPath, fileName)).run {
                        if (exists())
                            delete()
                    }
                    var dbSize: Int
                    try {
                        // counter.dat must hold only an integer, such as "12345"; a missing file
                        // or any other text lands in the catch.
                        dbSize = Integer.parseInt(File(fragment.context?.filesDir.toString() + "/zzdata/counter.dat").readText())
                    } catch (e: Exception) {
                        // The coroutine runs off the main thread, so view changes are posted
                        // through runOnUiThread.
                        fragment.activity?.runOnUiThread {
                            fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusErrorWhileUpdatinf)
                        }
                        dbSize = 0
                    }

                    // Cleared before the status refresh, as it also is on the failure path.
                    UpdateState.isUpdating = false
                    fragment.activity?.runOnUiThread(StatusUpdateTask(dbSize,fragment))
                }

            }

            override fun a(error: a1.a_2?) {
                UpdateState.isUpdating = false
                fragment.view?.findViewById<TextView>(R.id.textUpdateStatus)?.text = fragment.getString(R.string.sStatusCouldNotConnect)
                // Failure refreshes the status with a count of 0, called directly instead of being
                // posted.
                StatusUpdateTask(0, fragment).run()
            }
        })

    }

}
