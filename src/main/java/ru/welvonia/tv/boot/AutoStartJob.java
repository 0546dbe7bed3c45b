package ru.welvonia.tv.boot;

import android.app.job.JobParameters;
import android.app.job.JobService;

/** Job periódico que revisa el VPN; run no toca la UI y no deja trabajo pendiente. */
public final class AutoStartJob extends JobService {
    @Override public boolean onStartJob(JobParameters params) {
        AutoStart.INSTANCE.run(getApplicationContext(), "job");
        // false tells the system the work ended inside onStartJob.
        return false;
    }

    @Override public boolean onStopJob(JobParameters params) {
        // No work is left pending, so a stop needs no retry.
        return false;
    }
}
