package callfilter.app.services

import android.app.job.JobParameters
import android.app.job.JobService
import handlers.MainConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Job 1766: reports a blocked number ("phone", "timestamp" extras) to the update server, on a
 * background thread; a failed report asks for a reschedule.
 */
class BlockNotifierService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val server = URL(MainConfig.updateUrl(applicationContext))
        val query = "/block?phone=${params.extras.getString("phone")}&timestamp=${params.extras.getInt("timestamp")}"
        Thread {
            val sent = try {
                val connection = URL(server.protocol, server.host, server.port, query).openConnection() as HttpURLConnection
                val code = connection.responseCode
                connection.disconnect()
                code == HttpURLConnection.HTTP_OK
            } catch (e: IOException) {
                false
            }
            jobFinished(params, !sent)
        }.start()
        return true
    }

    // Stopped before the report was sent: run it again later.
    override fun onStopJob(params: JobParameters): Boolean = true
}
