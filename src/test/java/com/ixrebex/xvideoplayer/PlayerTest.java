/*
 * Shared fixture and tests for the video player, opened the way the main list opens it.
 * startProgram builds four MP4s in Movies, lasting 11 to 14 s with modified times that fall from a
 * to d, plus a 5 s clip in Clips. It then resets the playback singleton and the service's static
 * state, starts the host's servers and opens Movies in MainActivity. Helpers such as play, open,
 * choose and run keep the application and the current controller in static fields that
 * BackgroundPlayTest also imports. Each controller goes through track, so stopProgram can walk
 * that list and end whatever is still alive.
 */
package com.ixrebex.xvideoplayer;

import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.player.PlaybackManager;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.services.MediaPlayerService;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.widget.media.IjkVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player, opened as the list opens it: Movies holds a, b, an ad row, c, d; Clips holds x. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Robolectric's application, set again on each startProgram call.
     */
    static Application app;
    /**
     * The Movies folder, used by contentUri and to build file URIs.
     */
    static File movies;
    static MainActivity main;
    /**
     * The player controller last built by open or rebuilt by a test; leave and the lifecycle steps
     * in tests act on it.
     */
    static ActivityController<VideoPlayerActivity> player;
    /**
     * Every controller passed through track, in order; stopProgram empties it.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        startProgram(tmp);
    }

    @After
    public void tearDown() {
        stopProgram();
    }

    /** Starts the program over Movies (a, b, c, d, newest first) and Clips (x), and taps Movies. */
    static void startProgram(TemporaryFolder tmp) throws Exception {
        // PlaybackManager keeps a singleton in sInstance, so it is cleared by reflection to give
        // each test a manager with no album or position from the test before.
        Field instance = PlaybackManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The service's running flag and static player are static too, and would otherwise carry
        // over between tests.
        MediaPlayerService.running.set(false);
        MediaPlayerService.setPlayer(null);
        app = RuntimeEnvironment.getApplication();
        movies = new File(tmp.getRoot(), "Movies");
        for (int i = 0; i < 4; i++) {
            // i from 0 to 3 gives a, b, c, d with 11000, 12000, 13000 and 14000 ms, modified 100 s
            // apart with a the newest.
            Videos.mp4(movies, "abcd".charAt(i) + ".mp4", 11000 + i * 1000).setLastModified(1600000000000L - i * 100000);
        }
        Videos.mp4(new File(tmp.getRoot(), "Clips"), "x.mp4", 5000);
        Host.setUp(tmp.getRoot());
        // Music volume starts at 5, so the gesture test can check that a swipe raised it above 5.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Host.startServers(tmp.newFolder("subtitles"));
        main = track(Robolectric.buildActivity(MainActivity.class).setup()).get();
        RecyclerView folders = main.findViewById(R.id.videoListRCV);
        // Waits until the list has loaded and shows three rows before tapping.
        waitFor(() -> !main.isBusy() && folders.getChildCount() == 3);
        // After the tap on row 1 the list must show five rows: a, b, the ad row, c and d.
        Videos.click(row(1));
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.videoListRCV)).getChildCount() == 5);
    }

    /** Stops the servers and ends the activities still alive, so none hears a later test's events. */
    static void stopProgram() {
        Host.stopServers();
        for (ActivityController<?> c : opened) {
            // The state is read once before the steps, so each step runs only as far as that state
            // needs, and an activity that is already destroyed is left alone.
            Lifecycle.State state = ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) c.pause();
            if (state.isAtLeast(Lifecycle.State.STARTED)) c.stop();
            if (state != Lifecycle.State.DESTROYED) c.destroy();
        }
        opened.clear();
    }

    static <T extends ActivityController<?>> T track(T controller) {
        opened.add(controller);
        return controller;
    }

    static View row(int position) {
        return ((RecyclerView) main.findViewById(R.id.videoListRCV)).getChildAt(position);
    }

    /** Taps the video in the given row and opens the player that the tap started. */
    static VideoPlayerActivity play(int position) {
        Videos.click(row(position));
        // The tap starts an activity that Robolectric only records, and the recorded intent goes
        // through Host.parcel before the player is built from it.
        return open(Host.parcel(shadowOf(app).getNextStartedActivity()));
    }

    static VideoPlayerActivity open(Intent intent) {
        // setup runs create, start and resume, and 100 ms then pass, which is why tests expect
        // reopened positions about 100 ms on.
        player = track(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup());
        run(100);
        return player.get();
    }

    static void leave() {
        player.pause().stop().destroy();
        run(100);
    }

    /** Lets the main thread and background work run until done holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) {
        // 100 rounds of Host.idle(100) bound the wait at about 10 s; on timeout it returns without
        // failing, so the caller's assertions are what fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Host.idle(100);
    }

    /** Lets time pass on the main thread's clock, which the media player follows. */
    static void run(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static IjkVideoView video(VideoPlayerActivity p) {
        return p.findViewById(R.id.video_view);
    }

    /** The title shown and the duration of the file playing, e.g. "c.mp4 13000". */
    static String now(VideoPlayerActivity p) {
        return p.getTitle() + " " + video(p).getDuration();
    }

    static String text(VideoPlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    static void click(VideoPlayerActivity p, int id) {
        Videos.click(p.findViewById(id));
    }

    static void choose(VideoPlayerActivity p, int menuId, int which) {
        // Clicks the menu item, then clicks entry which in the list dialog that it shows.
        shadowOf(p).clickMenuItem(menuId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        run(0);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static SharedPreferences prefs() {
        return app.getSharedPreferences("Pref", Context.MODE_PRIVATE);
    }

    static Uri contentUri(String name) {
        // Finds the media store row whose DATA path is the named file in Movies and builds a
        // content URI from its _id; it returns null when no row matches.
        for (ContentValues row : Host.media.getRows()) {
            if (row.getAsString(MediaStore.MediaColumns.DATA).equals(new File(movies, name).getPath())) {
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getAsString("_id"));
            }
        }
        return null;
    }

    @Test
    public void playsTheTappedVideoWithTimesPauseAndSeek() {
        VideoPlayerActivity p = play(1);
        assertEquals("b.mp4 12000", now(p));
        assertEquals(0, video(p).getCurrentPosition(), 500);
        // playIv toggles: this click pauses, so after 2 s the position has not moved.
        click(p, R.id.playIv);
        int position = video(p).getCurrentPosition();
        run(2000);
        assertFalse(video(p).isPlaying());
        assertEquals(position, video(p).getCurrentPosition());
        SeekBar bar = p.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 500 on the 12000 ms file lands at 6000 ms, so the bar runs from 0 to 1000.
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        run(0);
        assertEquals(6000, video(p).getCurrentPosition());
        assertEquals(500, bar.getProgress());
        assertEquals("00:06 00:12", text(p, R.id.playedTimeTv) + " " + text(p, R.id.totalTimeTv));
        // The second click resumes, and 1 s later the position is near 7000 ms.
        click(p, R.id.playIv);
        run(1000);
        assertEquals(7000, video(p).getCurrentPosition(), 100);
    }

    @Test
    public void pausePositionIsKeptForItsOwnVideo() {
        play(0);
        run(4000);
        leave();
        long saved = prefs().getLong("pause_position", -1);
        assertEquals(4000, saved, 500);
        // Replaying a resumes at the saved position plus the 100 ms that open runs, while b has no
        // saved position and starts near 0.
        assertEquals(saved + 100, video(play(0)).getCurrentPosition(), 500);
        leave();
        assertEquals(0, video(play(1)).getCurrentPosition(), 500);
    }

    @Test
    public void previousAndNextFollowTheFoldersSkippingAds() {
        VideoPlayerActivity p = play(1);
        // Checks the list shape the steps below depend on: item 2 of album 1 has type 1 and album
        // 2 has status 1.
        assertEquals(1, PlaybackManager.albums.get(1).videoFiles.get(2).type);
        assertEquals(1, PlaybackManager.albums.get(2).getStatus());
        // From b, Next goes to c, d, then x in Clips and round to a, and Previous walks back the
        // same way.
        for (String expected : new String[]{"c.mp4 13000", "d.mp4 14000", "x.mp4 5000", "a.mp4 11000"}) {
            click(p, R.id.nextIv);
            assertEquals(expected, now(p));
            assertTrue(video(p).isPlaying());
        }
        click(p, R.id.previousIv);
        assertEquals("x.mp4 5000", now(p));
        click(p, R.id.previousIv);
        assertEquals("d.mp4 14000", now(p));
    }

    @Test
    public void eachRepeatModeActsAtCompletion() {
        VideoPlayerActivity p = play(3);
        // Mode 3 restarts c: 13.5 s after it was chosen, c is again near 500 ms.
        choose(p, R.id.repeat_mode, 3);
        run(13500);
        assertEquals("c.mp4 13000", now(p));
        assertEquals(500, video(p).getCurrentPosition(), 500);
        // Mode 1 goes on from c to d, but stops at the end of d.
        choose(p, R.id.repeat_mode, 1);
        run(12500);
        assertEquals("d.mp4 14000", now(p));
        run(14000);
        assertEquals("d.mp4 14000", now(p));
        assertFalse(video(p).isPlaying());
        // Mode 4, after playIv resumes d, goes on past its end into x in Clips.
        choose(p, R.id.repeat_mode, 4);
        click(p, R.id.playIv);
        run(14000);
        assertEquals("x.mp4 5000", now(p));
        // Mode 0 stops at the end of x and saves its position, near 5000 ms, and its video id.
        choose(p, R.id.repeat_mode, 0);
        run(5000);
        assertEquals("x.mp4 5000", now(p));
        assertFalse(video(p).isPlaying());
        assertEquals(5000, prefs().getLong("pause_position", -1), 100);
        assertEquals(PlaybackManager.getInstance(app).getCurrentFile().videoId, prefs().getLong("pause_video_id", -1));
    }

    @Test
    public void shufflePlaysEveryFileAndNoAd() {
        VideoPlayerActivity p = play(0);
        choose(p, R.id.repeat_mode, 2);
        Set<String> seen = new HashSet<>();
        // Plays up to 2000 s and stops once five titles are seen; the count must be exactly five,
        // one for each of a, b, c, d and x.
        for (int i = 0; i < 2000 && seen.size() < 5; i++) {
            run(1000);
            assertTrue(video(p).isPlaying());
            seen.add(now(p));
        }
        assertEquals(5, seen.size());
    }

    @Test
    public void speedIsSetAndReadBack() {
        VideoPlayerActivity p = play(0);
        // Speed entry 3 gives 2.0x, read back from the toast.
        choose(p, R.id.play_speed, 3);
        assertEquals("speed: 2.0x", toast());
    }

    @Test
    public void aspectRatioCyclesWithItsName() {
        VideoPlayerActivity p = play(0);
        click(p, R.id.fullScreenIv);
        assertEquals("Fill screen", toast());
        click(p, R.id.fullScreenIv);
        assertEquals("Original size", toast());
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // Sends a down event, ten evenly spaced moves 20 ms apart and an up at 220 ms, so the view
        // gets one steady swipe from (x0, y0) to (x1, y1).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * k / 10, y0 + (y1 - y0) * k / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        run(0);
    }

    @Test
    public void gesturesSetBrightnessVolumeAndPosition() {
        VideoPlayerActivity p = play(0);
        IjkVideoView v = video(p);
        int w = v.getWidth(), h = v.getHeight();
        // An upward swipe of half the view's height on the left quarter ends at 0.7 brightness,
        // which is also saved under brightness.
        drag(v, w / 4f, h * 0.8f, w / 4f, h * 0.3f);
        assertEquals(0.7f, p.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(0.7f, prefs().getFloat("brightness", 0), 0.01f);
        assertEquals("Brightness: 70%", text(p, R.id.brightnessTv));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The same swipe on the right side raises music volume above the 5 set in startProgram.
        drag(v, w * 0.75f, h * 0.8f, w * 0.75f, h * 0.3f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        // A rightward swipe of a fifth of the width seeks forward to at least 4000 ms and keeps
        // playing.
        drag(v, w * 0.1f, h / 2f, w * 0.3f, h / 2f);
        assertTrue(v.getCurrentPosition() >= 4000 && v.isPlaying());
    }

    @Test
    public void muteNightModeLockAndRotateTakeEffect() {
        VideoPlayerActivity p = play(0);
        click(p, R.id.silenceIv);
        assertTrue(app.getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_MUSIC));
        assertEquals("Sound off", toast());
        click(p, R.id.nightModeIv);
        // Night mode sets window brightness to 0.2, and turning it off sets -1, which hands
        // brightness back to the system.
        assertEquals(0.2f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("Night mode on", toast());
        assertTrue(prefs().getBoolean("night", false));
        click(p, R.id.nightModeIv);
        assertEquals(-1f, p.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("Night mode off", toast());

        // After 500 ms the lock has hidden these controls and left only the lock button visible,
        // and it holds portrait orientation.
        click(p, R.id.lockOperationIv);
        run(500);
        for (int id : new int[]{R.id.playIv, R.id.nextIv, R.id.previousIv, R.id.seekBar, R.id.silenceIv, R.id.nightModeIv, R.id.orientationIv}) {
            assertEquals(View.GONE, p.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, p.findViewById(R.id.lockOperationIv).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, p.getRequestedOrientation());
        // While locked, Back does not finish the player and a horizontal swipe does not seek.
        back(p);
        assertFalse(p.isFinishing());
        int position = video(p).getCurrentPosition();
        drag(video(p), 10, 100, 300, 100);
        assertEquals(position, video(p).getCurrentPosition());
        click(p, R.id.lockOperationIv);
        assertEquals(View.VISIBLE, p.findViewById(R.id.playIv).getVisibility());

        // In landscape the first Back goes back to portrait without finishing, and only a second
        // Back finishes the player.
        click(p, R.id.orientationIv);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());
        back(p);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, p.getRequestedOrientation());
        assertFalse(p.isFinishing());
        back(p);
        assertTrue(p.isFinishing());
    }

    static void back(VideoPlayerActivity p) {
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(0);
    }

    @Test
    public void shareSendsTheMediaStoreUri() {
        shadowOf(play(0)).clickMenuItem(R.id.share);
        // Share starts a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " video/*", share.getAction() + " " + share.getType());
        assertEquals(contentUri("a.mp4"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anotherAppsFilePlaysAloneWithNextAndPreviousOff() {
        play(0);
        leave();
        Uri c = contentUri("c.mp4");
        // Robolectric's media player plays only sources with registered media info, so the content
        // URI of c is given 13000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, c), new ShadowMediaPlayer.MediaInfo(13000, 0));
        VideoPlayerActivity p = open(new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, c));
        assertEquals("c.mp4 13000", now(p));
        // A file sent from outside plays alone: Next and Previous are disabled, the Next click
        // does nothing, and playback ends paused on c.
        assertFalse(p.findViewById(R.id.nextIv).isEnabled());
        assertFalse(p.findViewById(R.id.previousIv).isEnabled());
        click(p, R.id.nextIv);
        run(13000);
        assertEquals("c.mp4 13000", now(p));
        assertFalse(video(p).isPlaying());
        leave();
        // A file URI or a media store URI opened with ACTION_VIEW plays the matching file from
        // Movies.
        p = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(movies, "d.mp4"))));
        assertEquals("d.mp4 14000", now(p));
        assertTrue(video(p).isPlaying());
        leave();
        assertEquals("b.mp4 12000", now(open(new Intent(Intent.ACTION_VIEW, contentUri("b.mp4")))));
        leave();
        // A file URI built from the path and sent with ACTION_SEND needs its own registered media
        // info, here 11000 ms.
        Uri a = Uri.parse(new File(movies, "a.mp4").toURI().toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, a), new ShadowMediaPlayer.MediaInfo(11000, 0));
        p = open(new Intent(Intent.ACTION_SEND).setType("video/*").putExtra(Intent.EXTRA_STREAM, a));
        assertEquals(11000, video(p).getDuration());
        assertTrue(video(p).isPlaying());
    }

    @Test
    public void muteComesBackOnlyAfterThePauseThatLiftedIt() {
        VideoPlayerActivity p = play(0);
        AudioManager audio = app.getSystemService(AudioManager.class);
        click(p, R.id.silenceIv);
        // After 600 ms in pause the mute is lifted, and resume mutes again because the user had
        // muted; once the user turns sound on, resume leaves it on.
        player.pause();
        run(600);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        player.resume();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        click(p, R.id.silenceIv);
        player.pause();
        run(600);
        player.resume();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aRecreatedPlayerGoesOnWhereItWas() {
        play(0);
        run(4000);
        int position = video(player.get()).getCurrentPosition();
        Bundle state = new Bundle();
        // The state is saved into a bundle, and the player is then rebuilt from the same intent
        // and that bundle.
        player.pause().saveInstanceState(state).stop().destroy();
        Intent intent = player.getIntent();
        player = track(Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup(state));
        run(100);
        // The rebuilt player starts within 500 ms of where the old one stood.
        assertEquals(position, video(player.get()).getCurrentPosition(), 500);
    }

    @Test
    public void gestureGuideShowsTheFirstTimeOnly() {
        // The count is taken first because Robolectric's list of shown dialogs may already hold
        // dialogs from setup.
        int shown = ShadowDialog.getShownDialogs().size();
        play(0);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The first play shows one dialog and sets gesture to false, so the play of b shows no
        // more.
        assertFalse(prefs().getBoolean("gesture", true));
        leave();
        play(1);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void crossPromotionOpensTheStorePage() {
        // The openCast button starts an outside activity, checked only by its target package and
        // the id in its data.
        click(play(0), R.id.openCast);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertTrue(store.getDataString().contains("id=com.casttotv.screenmirroring.castwebbrowser"));
    }
}
