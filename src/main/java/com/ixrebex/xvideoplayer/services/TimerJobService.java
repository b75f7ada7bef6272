/*
 * When its job runs, broadcasts the package's PAUSE action to MediaPlayerService's receiver,
 * resets the "key_item_timer" preference to 0 and finishes without rescheduling.
 */
package com.ixrebex.xvideoplayer.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import logging.android.util.Logger;

public class TimerJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent jobCall = new Intent(getPackageName() + ".PAUSE");
        sendBroadcast(jobCall);
        getSharedPreferences("Pref", MODE_PRIVATE).edit().putInt("key_item_timer", 0).apply();
        // Already finished here, so returning true does not keep the job running.
        jobFinished(jobParameters, false);
        Logger.log("Timer--->onStartJob:" + jobParameters);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Logger.log("Timer--->onStopJob");
        return false;
    }
}
