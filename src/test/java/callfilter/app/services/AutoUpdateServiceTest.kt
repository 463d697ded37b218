/*
 * Tests the scheduled database update from start to finish. A boot broadcast sets an hourly alarm,
 * and firing that alarm registers job 89 with JobScheduler. Running AutoUpdateService for that job
 * downloads the list from a local HTTP server and stores its size and time in the "Main"
 * preferences. The helpers DATE, startServer and waitFor are also used by the status and block
 * report tests. startServer must run before any update so that "updateUrl" points at the server's
 * port.
 */
package callfilter.app.services

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Looper
import callfilter.app.receivers.BootCompleteReceiver
import callfilter.app.receivers.UpdateReceiver
import com.sun.net.httpserver.HttpServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import updates.UpdateState
import updateserver.UpdateServer

/** A stored update time as dateTimeFormat writes it. */
internal val DATE = Regex("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d")

/** Starts the update server stand-in on a one-number list and points the app at it. */
internal fun startServer(app: Context): HttpServer {
    // The list holds one line, which is why dbSize later reads 1; deleteOnExit removes the temp
    // file when the JVM ends.
    val list = File.createTempFile("list", ".txt").apply { writeText("+420123456789 12\n"); deleteOnExit() }
    // Port 0 lets the system pick a free port, which is read back from the server's address to
    // build the URL, so no fixed port is needed.
    return UpdateServer.start(list.toPath(), 0).also {
        // apply updates the in-memory preferences at once, so an update started right after this
        // already reads the new URL.
        app.getSharedPreferences("Settings", 0).edit()
            .putString("updateUrl", "http://127.0.0.1:${it.address.port}/iidata779.zip").apply()
    }
}

/** Runs the main looper until [done] holds, for at most 10 s. */
internal fun waitFor(done: () -> Boolean) {
    // 200 rounds of 50 ms give the 10 s limit; idling the main looper each round runs callbacks
    // posted by background work, so done can become true.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    // After the last round this assertion fails the test instead of letting it go on as if the
    // condition had held.
    assertTrue(done())
}

/** The automatic database update. */
@RunWith(RobolectricTestRunner::class)
class AutoUpdateServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val jobs = app.getSystemService(JobScheduler::class.java)

    @After
    fun reset() {
        // UpdateState.isUpdating is process-wide, and the deferral test leaves it set, so it is
        // cleared or the next update would defer.
        UpdateState.isUpdating = false
    }

    @Test
    fun bootAlarmSchedulesJobThatStoresDatabase() {
        val server = startServer(app)
        BootCompleteReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The !! fails the test if the boot receiver scheduled no alarm.
        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.intervalMs)
        // Firing the alarm delivers its intent; idling the looper then lets the receiver run and
        // schedule the job.
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        // With no updateTime stored, job 89 repeats every 24 * 3600000 = 86400000 ms.
        val job = jobs.getPendingJob(89)
        assertEquals(24 * 3600000L, job.intervalMillis)
        assertEquals(AutoUpdateService::class.java.name, job.service.className)

        val service = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        // onStartJob is called directly with null parameters, which runs the job body without
        // going through the scheduler.
        service.onStartJob(null)
        // The guard holds and the job runs until the download is stored.
        assertTrue(UpdateState.isUpdating && !shadowOf(service).isJobFinished)
        waitFor { shadowOf(service).isJobFinished }
        val main = app.getSharedPreferences("Main", 0)
        // dbSize of 1 matches the single line that startServer wrote.
        assertEquals(1, main.getInt("dbSize", 0))
        assertTrue(DATE.matches(main.getString("dbUpdateDate", "")!!))
        assertFalse(UpdateState.isUpdating)
        server.stop(0)
    }

    @Test
    fun pendingJobIsKeptAndRunningUpdateDefersJob() {
        val prefs = app.getSharedPreferences("Settings", 0)
        // updateTime is in hours: 48 gives an interval of 48 * 3600000 ms.
        prefs.edit().putInt("updateTime", 48).apply()
        UpdateReceiver().onReceive(app, Intent())
        // The second broadcast, with updateTime 6, does not replace the pending job, so the
        // interval stays at 48 hours.
        prefs.edit().putInt("updateTime", 6).apply()
        UpdateReceiver().onReceive(app, Intent())
        assertEquals(48 * 3600000L, jobs.getPendingJob(89).intervalMillis)

        // While an update is marked as running, the job asks to be rescheduled instead of starting
        // a second download.
        UpdateState.isUpdating = true
        val service = Robolectric.buildService(AutoUpdateService::class.java).create().get()
        service.onStartJob(null)
        assertTrue(shadowOf(service).isRescheduleNeeded)
    }
}
