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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static com.ixrebex.xvideoplayer.PlayerTest.app;
import static com.ixrebex.xvideoplayer.PlayerTest.choose;
import static com.ixrebex.xvideoplayer.PlayerTest.play;
import static com.ixrebex.xvideoplayer.PlayerTest.player;
import static com.ixrebex.xvideoplayer.PlayerTest.prefs;
import static com.ixrebex.xvideoplayer.PlayerTest.run;
import static com.ixrebex.xvideoplayer.PlayerTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background play and the sleep timer (issue 6), from the player opened on a.mp4 (11 s) in the list. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    VideoPlayerActivity p;
    ServiceController<MediaPlayerService> service;

    @Before
    public void setUp() throws Exception {
        PlayerTest.startProgram(tmp);
        p = play(0);
        run(2000);
    }

    @After
    public void stopServers() {
        Host.stopServers();
    }

    /** Turns background play on in the menu and leaves the player; the system starts the service. */
    void leaveWithBackgroundOn() {
        choose(p, R.id.audio, 1);
        player.pause();
        Host.idle(200);
        service = Robolectric.buildService(MediaPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        player.stop();
    }

    static IMediaPlayer servicePlayer() {
        return MediaPlayerService.getPlayer();
    }

    static Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2018);
    }

    static void broadcast(String action) {
        app.sendBroadcast(new Intent(app.getPackageName() + action));
        run(0);
    }

    @Test
    public void playsOnInTheServiceAndComesBackAtTheSamePosition() {
        leaveWithBackgroundOn();
        assertTrue(prefs().getBoolean("key_background_play", false));
        run(3000);
        assertTrue(servicePlayer().isPlaying());
        assertEquals(2018, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("a.mp4", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("00:05/00:11", notification().extras.getString(Notification.EXTRA_TEXT));
        long position = servicePlayer().getCurrentPosition();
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
        assertFalse(servicePlayer().isPlaying());
        assertEquals(servicePlayer().getCurrentPosition(), prefs().getLong("pause_position", -1));
        broadcast(".PLAY");
        assertTrue(servicePlayer().isPlaying());
        for (String[] step : new String[][]{{".NEXT", "b.mp4 12000"}, {".PREVIOUS", "a.mp4 11000"}}) {
            broadcast(step[0]);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
            run(1000);
            assertEquals(step[1], notification().extras.getString(Notification.EXTRA_TITLE) + " " + servicePlayer().getDuration());
            assertTrue(servicePlayer().isPlaying());
        }
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        long position = servicePlayer().getCurrentPosition();
        VideoPlayerActivity reopened = PlayerTest.open(Host.parcel(tap));
        assertEquals("a.mp4 11000", PlayerTest.now(reopened));
        assertEquals(position + 100, video(reopened).getCurrentPosition(), 500);
        PlayerTest.leave();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        run(1000);
        broadcast(".STOP_SERVICE");
        assertFalse(servicePlayer().isPlaying());
        assertEquals(servicePlayer().getCurrentPosition(), prefs().getLong("pause_position", -1));
        assertFalse(MediaPlayerService.running.get());
    }

    @Test
    public void sleepTimerPausesAndSavesThePosition() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        choose(p, R.id.timer, 2);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(22019, pending.get(0).getId());
        assertEquals(30 * 60 * 1000, pending.get(0).getMinLatencyMillis());
        assertEquals(TimerJobService.class.getName(), pending.get(0).getService().getClassName());
        Robolectric.buildService(TimerJobService.class).create().get().onStartJob(null);
        run(0);
        assertFalse(video(p).isPlaying());
        assertEquals(video(p).getCurrentPosition(), prefs().getLong("pause_position", -1));
        assertEquals(0, prefs().getInt("key_item_timer", -1));

        choose(p, R.id.timer, 1);
        choose(p, R.id.timer, 0);
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        choose(p, R.id.repeat_mode, 4);
        choose(p, R.id.timer, 5);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        Videos.click(p.findViewById(R.id.playIv));
        run(11000);
        assertEquals("a.mp4 11000", PlayerTest.now(p));
        assertFalse(video(p).isPlaying());
    }

    @Test
    public void withTheSettingOffLeavingPauses() {
        choose(p, R.id.audio, 0);
        long position = video(p).getCurrentPosition();
        player.pause().stop();
        run(2000);
        assertFalse(video(p).isPlaying());
        assertEquals(position, video(p).getCurrentPosition());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(servicePlayer());
        assertFalse(MediaPlayerService.running.get());
    }
}
