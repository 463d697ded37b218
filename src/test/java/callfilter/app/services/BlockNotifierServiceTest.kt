/*
 * Checks that BlockNotifierService, run as job 1766 with a phone and timestamp in its extras,
 * sends the block report to the local server and finishes without asking for a reschedule. Once
 * the server is stopped, the same job must finish with a reschedule request. The report is seen as
 * a line on standard output in this process, so System.out is captured while the first job runs.
 */
package callfilter.app.services

import android.app.job.JobParameters
import android.os.PersistableBundle
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The block report reaches the update server. */
@RunWith(RobolectricTestRunner::class)
class BlockNotifierServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs job 1766 for a blocked number and waits until it has finished. */
    private fun report() = Robolectric.buildService(BlockNotifierService::class.java).create().get().also {
        val extras = PersistableBundle().apply { putString("phone", "420123456789"); putInt("timestamp", 1700000000) }
        // The parameters are built by constructor, so onStartJob receives job id 1766 and the
        // extras just like any scheduled run.
        it.onStartJob(JobParameters(null, null, 1766, extras, null, null, 0, false, false, false, null, null, null))
        waitFor { shadowOf(it).isJobFinished }
    }

    @Test
    fun reportReachesServerAndFailedReportIsRescheduled() {
        val server = startServer(app)
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // The PrintStream flushes on each line; report waits for the job to finish, so the report
        // line is in the buffer before output is restored.
        System.setOut(PrintStream(out, true))
        try {
            assertFalse(shadowOf(report()).isRescheduleNeeded)
        } finally {
            // Restoring in finally keeps later output going to the console even when the assertion
            // fails.
            System.setOut(stdout)
        }
        assertTrue("block report: phone=420123456789 timestamp=1700000000" in out.toString())
        server.stop(0)
        // With the server stopped, sending fails and the job must request a reschedule.
        assertTrue(shadowOf(report()).isRescheduleNeeded)
    }
}
