/*
 * Checks what happens when the player is left with background play on or off, and when the sleep
 * timer fires. Each test starts from setUp, which starts the shared program from PlayerTest over a
 * temporary folder, plays row 0 (a.mp4) and lets two seconds pass. The tests drive the activity
 * through PlayerTest's static controller. They build MediaPlayerService by hand from the intent
 * the app started, then read the service's static player, its notification and the shared
 * preferences. tearDown ends the servers and the activities, so no player state carries into the
 * next test.
 */
package com.ixrebex.xvideoplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.services.MediaPlayerService;
import com.ixrebex.xvideoplayer.services.TimerJobService;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import static com.ixrebex.xvideoplayer.PlayerTest.app;
import static com.ixrebex.xvideoplayer.PlayerTest.choose;
import static com.ixrebex.xvideoplayer.PlayerTest.now;
import static com.ixrebex.xvideoplayer.PlayerTest.play;
import static com.ixrebex.xvideoplayer.PlayerTest.player;
import static com.ixrebex.xvideoplayer.PlayerTest.prefs;
import static com.ixrebex.xvideoplayer.PlayerTest.run;
import static com.ixrebex.xvideoplayer.PlayerTest.video;
import static com.ixrebex.xvideoplayer.services.MediaPlayerService.getPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background play and the sleep timer, from the player opened on a.mp4 (11 s) in the list. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The player opened in setUp; every menu choice and view check in this class goes through it.
     */
    VideoPlayerActivity p;
    /**
     * Built by leaveWithBackgroundOn and null until then, so any test that sends Next, Previous or
     * Stop must call that first.
     */
    ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() throws Exception {
        PlayerTest.startProgram(tmp);
        p = play(0);
        // Lets 2 s of playback pass, so the positions compared later are past the start of a.mp4.
        run(2000);
    }

    @After
    public void tearDown() {
        PlayerTest.stopProgram();
    }

    /** Turns background play on in the menu and leaves the player; the system starts the service. */
    void leaveWithBackgroundOn() {
        // Entry 1 of the audio menu is the one the first test shows sets key_background_play to
        // true.
        choose(p, R.id.audio, 1);
        // Pausing the activity hands playback over, and waitFor lets background work run until the
        // service's static player exists.
        player.pause();
        PlayerTest.waitFor(() -> getPlayer() != null);
        // Robolectric records a started service but does not run it, so the test builds the
        // service from the recorded intent and delivers its first start command with start id 1.
        service = Robolectric.buildService(MediaPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The activity is stopped only after the service exists, so the service already holds
        // playback when the player leaves.
        player.stop();
    }

    static Notification notification() {
        // Reads the notification posted under id 2018, the same id the first test checks as the
        // service's foreground notification.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2018);
    }

    static void broadcast(String action) {
        // Actions are the package name plus a suffix such as .PAUSE, and run(0) lets the
        // receiver's main-thread work finish before the caller asserts.
        app.sendBroadcast(new Intent(app.getPackageName() + action));
        run(0);
    }

    @Test
    public void playsOnInTheServiceAndComesBackAtTheSamePosition() {
        leaveWithBackgroundOn();
        assertTrue(prefs().getBoolean("key_background_play", false));
        run(3000);
        assertTrue(getPlayer().isPlaying());
        assertEquals(2018, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("a.mp4", notification().extras.getString(Notification.EXTRA_TITLE));
        // 2 s in setUp plus 3 s in the service gives 00:05 of the 11 s file.
        assertEquals("00:05/00:11", notification().extras.getString(Notification.EXTRA_TEXT));
        long position = getPlayer().getCurrentPosition();
        // Restarting and resuming the activity stands for coming back to the player: the service
        // must stop, and the view must take over at the service's position within 100 ms.
        player.restart().resume();
        run(0);
        assertFalse(MediaPlayerService.running.get());
        assertEquals(MediaPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(position, video(p).getCurrentPosition(), 100);
        assertTrue(video(p).isPlaying());
    }

    @Test
    public void notificationActionsActOnTheServicePlayer() {
        leaveWithBackgroundOn();
        broadcast(".PAUSE");
        assertFalse(getPlayer().isPlaying());
        assertEquals(getPlayer().getCurrentPosition(), prefs().getLong("pause_position", -1));
        broadcast(".PLAY");
        assertTrue(getPlayer().isPlaying());
        // Next goes from a to b (12000 ms) and Previous goes back to a (11000 ms), checked by
        // title and by the service player's duration.
        for (String[] step : new String[][]{{".NEXT", "b.mp4 12000"}, {".PREVIOUS", "a.mp4 11000"}}) {
            broadcast(step[0]);
            // Each step starts the service again with a new intent, so the test delivers it by
            // hand before letting 1 s pass.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            run(1000);
            assertEquals(step[1], notification().extras.getString(Notification.EXTRA_TITLE) + " " + getPlayer().getDuration());
            assertTrue(getPlayer().isPlaying());
        }
        // The notification's tap intent reopens the player, which should start about 100 ms past
        // the service's position because open runs 100 ms.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        long position = getPlayer().getCurrentPosition();
        VideoPlayerActivity reopened = PlayerTest.open(Host.parcel(tap));
        assertEquals("a.mp4 11000", now(reopened));
        assertEquals(position + 100, video(reopened).getCurrentPosition(), 500);
        PlayerTest.leave();
        // Leaving again hands playback back to the service, with start id 3, before the stop
        // action is tested.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        run(1000);
        // Stop pauses the service player, saves its position under pause_position and clears the
        // running flag.
        broadcast(".STOP_SERVICE");
        assertFalse(getPlayer().isPlaying());
        assertEquals(getPlayer().getCurrentPosition(), prefs().getLong("pause_position", -1));
        assertFalse(MediaPlayerService.running.get());
    }

    /** Back from the recent-apps screen (no new intent) after Next or Previous in the notification. */
    @Test
    public void comingBackAfterNextOrPreviousPlaysAtTheServicePosition() {
        // Each round goes on from the state the round before left, with 3 s of play before the
        // player is left.
        for (String[] step : new String[][]{{".NEXT", "b.mp4 12000"}, {".PREVIOUS", "a.mp4 11000"}}) {
            run(3000);
            leaveWithBackgroundOn();
            broadcast(step[0]);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            run(1000);
            long position = getPlayer().getCurrentPosition();
            player.restart().resume();
            run(0);
            assertEquals(step[1], now(p));
            assertEquals(position, video(p).getCurrentPosition(), 100);
            assertTrue(video(p).isPlaying());
            service.destroy(); // the system's part once the player stopped the service
        }
        // The player's own rules act at the end again: a play counts.
        int plays = UserPrefs.getPlayTimes(app);
        // 11 s covers all of a.mp4 (11000 ms), so its completion runs and the play count goes up
        // by one.
        run(11000);
        assertEquals(plays + 1, UserPrefs.getPlayTimes(app));
    }

    @Test
    public void sleepTimerPausesAndSavesThePosition() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Timer entry 2 must schedule job 22019 for TimerJobService with a 30-minute minimum
        // latency.
        choose(p, R.id.timer, 2);
        JobInfo job = jobs.getPendingJob(22019);
        assertEquals(30 * 60 * 1000, job.getMinLatencyMillis());
        assertEquals(TimerJobService.class.getName(), job.getService().getClassName());
        // The job is run by hand instead of waiting for the scheduler; after it runs, the video is
        // paused, its position saved and key_item_timer reset to 0.
        Robolectric.buildService(TimerJobService.class).create().get().onStartJob(null);
        run(0);
        assertFalse(video(p).isPlaying());
        assertEquals(video(p).getCurrentPosition(), prefs().getLong("pause_position", -1));
        assertEquals(0, prefs().getInt("key_item_timer", -1));

        // Choosing entry 1 and then entry 0 leaves no pending job, so entry 0 cancels what was
        // scheduled.
        choose(p, R.id.timer, 1);
        choose(p, R.id.timer, 0);
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // With repeat mode 4, timer entry 5 schedules no job; instead playback stops at the end of
        // a.mp4.
        choose(p, R.id.repeat_mode, 4);
        choose(p, R.id.timer, 5);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        Videos.click(p.findViewById(R.id.playIv));
        run(11000);
        assertEquals("a.mp4 11000", now(p));
        assertFalse(video(p).isPlaying());
    }

    @Test
    public void withTheSettingOffLeavingPauses() {
        // Audio entry 0 turns background play off, so leaving must pause in place and start no
        // service.
        choose(p, R.id.audio, 0);
        long position = video(p).getCurrentPosition();
        player.pause().stop();
        run(2000);
        assertFalse(video(p).isPlaying());
        assertEquals(position, video(p).getCurrentPosition());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(getPlayer());
        assertFalse(MediaPlayerService.running.get());
    }
}
