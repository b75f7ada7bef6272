/*
 * When the job runs, it broadcasts the package's PAUSE action, which MediaPlayerService's receiver
 * handles by pausing playback and saving the position. It then resets key_item_timer in "Pref" to
 * 0.
 */
package com.obsavel.ijkplayer_ui.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class TimerJobService extends JobService {

    public static final String tag = TimerJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameter) {
        String pauseAction = getPackageName() + ".PAUSE";
        Intent intent = new Intent(pauseAction);
        sendBroadcast(intent);

        SharedPreferences preferences = getSharedPreferences("Pref", Context.MODE_PRIVATE);
        preferences.edit().putInt("key_item_timer", 0).apply();
        // The work is already finished here, and false asks the scheduler not to reschedule it.
        jobFinished(jobParameter, false);
        Log.e(tag, "Timer--->onStartJob:" + jobParameter);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParams) {
        Log.e(tag, "Timer--->onStopJob");
        return false;
    }
}
