/*
 * Schedules and checks a periodic job that runs AutoUpdateService and needs a network; both
 * methods reach JobScheduler through scheduler, and job id 89 ties the check to the scheduled job.
 */
package scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import callfilter.app.services.AutoUpdateService

/** Schedules the periodic database update, job 89 (AutoUpdateService). */
class Coroutines {

    fun isUpdateScheduled(context: Context): Boolean = scheduler(context).getPendingJob(89) != null

    fun scheduleUpdate(context: Context, periodMs: Long) {
        val info = JobInfo.Builder(89, ComponentName(context, AutoUpdateService::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPeriodic(periodMs)
            .build()
        // Scheduling with an id already in use replaces the pending job, so the new period takes
        // over.
        scheduler(context).schedule(info)
    }

    private fun scheduler(context: Context) = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}
