/*
 * Drives the safe-box tab of MainActivity through the screens a user would see: adding videos
 * through the folder and grid activities, playing a boxed video, restoring by long press or by
 * select-all, and the VIP paywall that appears once the box is full. setUp writes four videos to
 * the external Movies folder and gives the MediaMetadataRetriever shadow their size, duration and
 * one frame each. It then starts the main screen and selects tab 1. Every activity is built
 * through open, which records its controller. tearDown closes them all, and scanned waits on every
 * open main screen. Checks read back the UI, the file_info table of FileDatabaseHelper and the
 * files on disk, and compare the files with the bytes kept in originals.
 */
package com.ixrebex.xvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.safebox.VideoFolderListActivity;
import com.ixrebex.xvideoplayer.safebox.VideoListActivity;
import com.ixrebex.xvideoplayer.safebox.model.SafeBoxItem;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.util.AppDirs;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The safe-box tab of the main screen, from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class SafeBoxTest {

    /**
     * Each controller built by open, in start order. tearDown reverses the list and closes it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File movies;
    private MainActivity main;
    /**
     * Bytes of each video as setUp wrote it, keyed by file name. A test that shortens a file
     * replaces its entry, so later comparisons use the new content.
     */
    private final Map<String, byte[]> originals = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Drops any helper still open from an earlier test before this test's storage folder is
        // set up.
        closeDatabase();
        // Clears any test purchase a previous test set, so the test does not start out as VIP.
        BillingClient.clearTestPurchases();
        movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4", "d.mp4"}) {
            // a.mp4 lasts 61 s, b.mp4 62 s, ...
            long duration = 61000 + 1000 * (name.charAt(0) - 'a');
            File video = Videos.mp4(movies, name, duration);
            // Saved before anything moves the file, so it can later be compared with what the box
            // stores and restores.
            originals.put(name, Files.readAllBytes(video.toPath()));
            String path = video.getPath();
            // The device can decode a frame of each video (for thumbnails).
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
            // The frame is registered at half the duration in microseconds, the middle of the
            // clip. For a.mp4 that is 61000 × 500 = 30,500,000 µs, or 30.5 s.
            ShadowMediaMetadataRetriever.addFrame(path, duration * 500, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        Host.setUp(movies);
        // Opened through open so that tearDown closes it and scanned waits on it.
        main = open(MainActivity.class, null).get();
        // The first album scan has to end before the tab switch, so later album checks start from
        // all four videos.
        scanned();
        ((TabLayout) main.findViewById(R.id.tb_main)).getTabAt(1).select();
        // Lets the tab switch settle before the test touches the box list.
        Host.idle(100);
    }

    @After
    public void tearDown() throws Exception {
        // Newest first: activities started from others are closed before the ones that started
        // them.
        Collections.reverse(opened);
        for (ActivityController<?> controller : opened) controller.close();
        // Clears the purchase again so pastTheFreeCountOnlyAVipAddsMore cannot leave the next test
        // as VIP.
        BillingClient.clearTestPurchases();
        closeDatabase();
    }

    /** Each test has its own storage folder; the database helper singleton keeps the one it opened. */
    private static void closeDatabase() throws Exception {
        // The private static field is reached by reflection. The helper is closed before the field
        // is set to null, so its database is released and the next getInstance cannot return it.
        Field instance = FileDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((FileDatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void emptyBoxShowsTheEmptyRowAndNoSelectMenu() {
        RecyclerView list = box();
        // With nothing boxed the adapter still has one item, a placeholder row without a file-name
        // view.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(list.getChildAt(0).findViewById(R.id.videoFileNameTv));
        // menu() builds the menu afresh, so this reflects the box's state right now.
        assertFalse(menu().findItem(R.id.action_select).isVisible());
        assertFalse(menu().findItem(R.id.action_select_all).isVisible());
        // The add button is shown while no selection mode is active.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_safe_box_add).getVisibility());
    }

    @Test
    public void addMovesSelectedVideosIntoTheBox() throws Exception {
        Videos.click(main.findViewById(R.id.ib_safe_box_add));
        VideoFolderListActivity folders = follow(main, VideoFolderListActivity.class).get();
        View folder = shown(folders.findViewById(R.id.rv_folder_list)).getChildAt(0);
        assertEquals("Movies", text(folder, R.id.tv_video_folder_list_title));
        // The folder row counts all four videos that setUp wrote.
        assertEquals("4", text(folder, R.id.tv_video_folder_list_num));
        Videos.click(folder);
        VideoListActivity grid = follow(folders, VideoListActivity.class).get();
        assertEquals(4, shown(grid.findViewById(R.id.rv_video_list)).getAdapter().getItemCount());
        // select matches by file name, so the result does not depend on grid order.
        select(grid, "a.mp4", "b.mp4");
        // The tap returns at once, with the files still to move (here the thumbnail cache is busy).
        synchronized (BitmapCache.class) {
            Videos.click(grid.findViewById(R.id.btn_video_list_add));
            assertTrue(new File(movies, "a.mp4").exists() && new File(movies, "b.mp4").exists());
        }
        // Waits until the grid has started its next activity, which happens only after the files
        // have moved.
        added(grid);

        assertEquals(grid.getString(R.string.encry_finish), ShadowToast.getTextOfLatestToast());
        // The grid goes on to a new MainActivity. The original main is still open, so both are
        // checked.
        MainActivity back = follow(grid, MainActivity.class).get();
        scanned();
        assertEquals(Arrays.asList("c.mp4", "d.mp4"), albumNames(back));
        // The original screen also drops the boxed videos, not just the one started by the grid.
        assertEquals(Arrays.asList("c.mp4", "d.mp4"), albumNames(main));
        assertFalse(new File(movies, "a.mp4").exists());
        assertFalse(new File(movies, "b.mp4").exists());

        List<String[]> rows = rows();
        assertEquals(2, rows.size());
        for (String[] row : rows) {
            // old path, box path named by a uuid, thumbnail, key
            File hidden = new File(row[1]);
            // The stored path is the box directory joined directly to the file name, which means
            // the directory string itself ends in a separator.
            assertEquals(AppDirs.getSafeBoxDir() + hidden.getName(), row[1]);
            // Thirty-six characters of hex digits and hyphens, the length of a UUID string.
            assertTrue(hidden.getName().matches("[0-9a-f-]{36}"));
            assertTrue(new File(row[2]).length() > 0);
            byte[] plain = original(row[0]), stored = Files.readAllBytes(hidden.toPath());
            // The key comes from the factor column, which is read as a string.
            int key = Integer.parseInt(row[3]);
            assertTrue(key >= 1 && key <= 127);
            // Only the first 1024 bytes are XORed with the key. For example, with key 5 a plain
            // 0x10 at index 3 is stored as 0x15, while index 1024 and later match plain. The loop
            // runs over plain.length, so the stored file must be at least as long.
            for (int i = 0; i < plain.length; i++) {
                assertEquals((byte) (i < 1024 ? plain[i] ^ key : plain[i]), stored[i]);
            }
        }
        // Exactly the two moved files, so no temporary or duplicate file is left behind.
        assertEquals(2, new File(AppDirs.getSafeBoxDir()).list().length);

        assertEquals(Arrays.asList("a.mp4", "b.mp4"), boxNames());
        View row = boxRow("a.mp4");
        // The row's thumbnail has been decoded and shown as a rounded drawable.
        assertTrue(((ImageView) row.findViewById(R.id.imageView)).getDrawable() instanceof RoundedBitmapDrawable);
        // 61000 ms becomes hours, minutes and seconds: 00:01:01.
        assertEquals("00:01:01", text(row, R.id.durationTv));
        // Both selection menu items appear once the box holds something.
        assertTrue(menu().findItem(R.id.action_select).isVisible());
        assertTrue(menu().findItem(R.id.action_select_all).isVisible());
    }

    @Test
    public void tapPlaysAHiddenVideoAndThePlayerScramblesItWhenItStops() throws Exception {
        addToBox("a.mp4");
        // a.mp4 is the only boxed video, so row 0 is its record.
        String hidden = rows().get(0)[1];
        // Kept as the scrambled bytes, to check that the player restores exactly this content each
        // time it stops.
        byte[] scrambled = Files.readAllBytes(new File(hidden).toPath());

        Videos.click(box().getChildAt(0));
        ActivityController<VideoPlayerActivity> player = follow(main, VideoPlayerActivity.class);
        // The player receives the boxed item in the "encryFile" extra.
        SafeBoxItem item = (SafeBoxItem) player.getIntent().getSerializableExtra("encryFile");
        assertEquals(hidden, item.getSafeBoxPath());
        // While the player is up, the hidden file holds the plain bytes in place.
        assertArrayEquals(original("a.mp4"), Files.readAllBytes(new File(hidden).toPath()));

        player.pause().stop();
        // Stopping scrambles the file again with the same key, giving byte-for-byte the stored
        // form.
        assertArrayEquals(scrambled, Files.readAllBytes(new File(hidden).toPath()));
        player.start().resume();
        // Resuming unscrambles it again, so each stop/start pair is a full round trip.
        assertArrayEquals(original("a.mp4"), Files.readAllBytes(new File(hidden).toPath()));
        player.pause().stop().destroy();
        // Destroy also leaves the file scrambled.
        assertArrayEquals(scrambled, Files.readAllBytes(new File(hidden).toPath()));

        // A file taken out of the box folder leaves the list on a pull to refresh.
        assertTrue(new File(hidden).delete());
        swipe();
        // After the refresh only the placeholder row is left.
        assertNull(box().getChildAt(0).findViewById(R.id.videoFileNameTv));
    }

    @Test
    public void longPressSelectsAndRestoreBringsBackOneOfSeveral() throws Exception {
        // b.mp4 is shorter than the 1 KiB that is scrambled.
        originals.put("b.mp4", Arrays.copyOf(original("b.mp4"), 500));
        // Writes the shortened bytes to disk, so the file really is 500 bytes when it goes into
        // the box.
        Files.write(new File(movies, "b.mp4").toPath(), original("b.mp4"));
        addToBox("a.mp4", "b.mp4", "c.mp4");
        // The box copy keeps the original length; a file under 1024 bytes is not padded.
        assertEquals(500, new File(row("b.mp4")[1]).length());
        // The thumbnail path is kept so the test can check it is deleted on restore.
        String thumb = row("b.mp4")[2];
        // The long press is consumed and selects the row instead of opening it.
        assertTrue(boxRow("b.mp4").performLongClick());
        Host.idle(50);
        // No player was started by the long press.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Selection mode swaps the add button for the restore bar.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_safe_box_decry).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ib_safe_box_add).getVisibility());

        Videos.click(main.findViewById(R.id.rl_safe_box_decry));
        // The restore ends on the main looper after a 2 s wait, so the looper clock is moved on by
        // 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        scanned();

        assertEquals(main.getString(R.string.decry_finish), ShadowToast.getTextOfLatestToast());
        // Restored bytes equal the shortened original, so the short-file case unscrambles only
        // what exists.
        assertArrayEquals(original("b.mp4"), Files.readAllBytes(new File(movies, "b.mp4").toPath()));
        assertFalse(new File(thumb).exists());
        // Only b.mp4's row and box file are removed; a.mp4 and c.mp4 stay boxed.
        assertEquals(2, rows().size());
        assertEquals(2, new File(AppDirs.getSafeBoxDir()).list().length);
        assertEquals(Arrays.asList("a.mp4", "c.mp4"), boxNames());
        // With no selection left, the restore bar is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.rl_safe_box_decry).getVisibility());
        // b.mp4 is back in the album beside d.mp4, which was never boxed.
        assertEquals(Arrays.asList("b.mp4", "d.mp4"), albumNames(main));
    }

    @Test
    public void leavingTheBoxRightAfterARestoreStillEndsIt() throws Exception {
        addToBox("a.mp4");
        // Selects the only boxed row.
        assertTrue(box().getChildAt(0).performLongClick());
        Host.idle(50);
        // The restore tap shows a dialog, which the next step backs out of.
        Videos.click(main.findViewById(R.id.rl_safe_box_decry));
        // Before the 2 s are up the user backs out of the dialog and opens the videos tab.
        ShadowDialog.getLatestDialog().onBackPressed();
        ((TabLayout) main.findViewById(R.id.tb_main)).getTabAt(0).select();
        // The delayed restore still runs after the dialog is gone and the tab has changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        scanned();

        // The finish toast still appears even though the user has left the box.
        assertEquals(main.getString(R.string.decry_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4", "d.mp4"), albumNames(main));
    }

    @Test
    public void menuSelectAllRestoresEveryFileAndEmptiesTheBox() throws Exception {
        addToBox("a.mp4", "b.mp4");
        // The menu's select item enters selection mode without a long press.
        shadowOf(main).clickMenuItem(R.id.action_select);
        Host.idle(50);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_safe_box_decry).getVisibility());
        // Select-all checks every row, as the loop below verifies for both.
        shadowOf(main).clickMenuItem(R.id.action_select_all);
        Host.idle(50);
        for (int i = 0; i < 2; i++) {
            // shown lays the list out so both rows exist as children.
            assertTrue(((CheckBox) shown(box()).getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        }

        Videos.click(main.findViewById(R.id.rl_safe_box_decry));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        scanned();

        assertArrayEquals(original("a.mp4"), Files.readAllBytes(new File(movies, "a.mp4").toPath()));
        assertArrayEquals(original("b.mp4"), Files.readAllBytes(new File(movies, "b.mp4").toPath()));
        // No rows are left in file_info, so the box is empty both in the database and on screen.
        assertEquals(0, rows().size());
        assertNull(box().getChildAt(0).findViewById(R.id.videoFileNameTv));
        // With the box empty, the select item is hidden again.
        assertFalse(menu().findItem(R.id.action_select).isVisible());
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4", "d.mp4"), albumNames(main));
    }

    @Test
    public void pastTheFreeCountOnlyAVipAddsMore() throws Exception {
        // Three boxed videos fill what a non-VIP may add here, so adding a fourth leads to the
        // paywall instead.
        addToBox("a.mp4", "b.mp4", "c.mp4");
        VideoListActivity grid = openGrid();
        select(grid, "d.mp4");
        add(grid);
        // The paywall is told where it came from through type_from.
        ActivityController<VipBuyActivity> paywall = follow(grid, VipBuyActivity.class);
        assertEquals("safe_box_click_vip", paywall.getIntent().getStringExtra("type_from"));
        assertTrue(new File(movies, "d.mp4").exists());
        // Nothing moved: d.mp4 is still in Movies and only three rows exist.
        assertEquals(3, rows().size());

        // The user buys the yearly plan on the paywall.
        BillingClient.setTestPurchase("videoplayer.year.3");
        // The purchase is set before the tap, so the buy flow started by rl_vip_buy_02 completes
        // with it.
        Videos.click(paywall.get().findViewById(R.id.rl_vip_buy_02));
        Host.idle(100);
        // VIP status is stored in preferences and read here through the grid's context.
        assertTrue(UserPrefs.isVip(grid));

        // The same grid, with d.mp4 still selected, now moves it.
        add(grid);
        follow(grid, MainActivity.class);
        assertFalse(new File(movies, "d.mp4").exists());
        // The fourth row shows the limit no longer applies.
        assertEquals(4, rows().size());
    }

    // --- the user's steps ---

    private void addToBox(String... names) throws IOException {
        // Runs the whole add flow and returns once the main screen started by the grid has
        // finished scanning.
        VideoListActivity grid = openGrid();
        select(grid, names);
        add(grid);
        follow(grid, MainActivity.class);
        scanned();
    }

    /** The box's add button, then the Movies folder. */
    private VideoListActivity openGrid() {
        // Row 0 is taken to be Movies, the folder addMovesSelectedVideosIntoTheBox checks by name.
        Videos.click(main.findViewById(R.id.ib_safe_box_add));
        VideoFolderListActivity folders = follow(main, VideoFolderListActivity.class).get();
        Videos.click(shown(folders.findViewById(R.id.rv_folder_list)).getChildAt(0));
        return follow(folders, VideoListActivity.class).get();
    }

    private void select(VideoListActivity grid, String... names) {
        // The album passed in the "video" extra gives each file's adapter position. This assumes
        // the grid shows the files in the same order.
        VideoAlbumData album = grid.getIntent().getParcelableExtra("video");
        RecyclerView cells = shown(grid.findViewById(R.id.rv_video_list));
        for (String name : names) {
            for (int i = 0; i < album.videoFiles.size(); i++) {
                if (new File(album.videoFiles.get(i).path).getName().equals(name)) {
                    // A name that matches nothing is skipped silently. A position with no laid-out
                    // view holder would give null here.
                    Videos.click(cells.findViewHolderForAdapterPosition(i).itemView);
                }
            }
        }
    }

    private void add(VideoListActivity grid) {
        Videos.click(grid.findViewById(R.id.btn_video_list_add));
        // A tap alone is not enough, because the move finishes off the main thread.
        added(grid);
    }

    /** The files move off the main thread; the grid goes on 2 s after the last one. */
    private static void added(VideoListActivity grid) {
        // Each round runs Host.idle(20) and 100 ms of looper time, for at most 100 rounds. It
        // stops once the grid has started an activity. peek leaves that intent for follow, which
        // fails if none came.
        for (int i = 0; i < 100 && shadowOf(grid).peekNextStartedActivity() == null; i++) {
            Host.idle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void swipe() throws Exception {
        // A pull ends in the layout's refresh listener (the pull animation needs real drawing).
        SwipeRefreshLayout refresh = main.findViewById(R.id.srl_safe_box);
        // SwipeRefreshLayout's private mListener field is read by reflection to call the refresh
        // listener directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh has ended rather than being left running.
        assertFalse(refresh.isRefreshing());
    }

    // --- reading back ---

    /** Lets the album scans of the open main screens end and post their result. */
    private void scanned() {
        for (ActivityController<?> controller : opened) {
            while (controller.get() instanceof MainActivity && ((MainActivity) controller.get()).isBusy()) Host.idle(20);
        }
        // Gives the result each scan posted time to reach the screen.
        Host.idle(100);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent started) {
        // setup() takes the activity through create, start and resume before it is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        opened.add(controller);
        return controller;
    }

    /** The activity from started next, built from the intent as a device passes it on. */
    private <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started activity is followed only
        // once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Fails when the activity started is not the one expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, Host.parcel(next));
    }

    private RecyclerView box() {
        return shown(main.findViewById(R.id.rv_safe_box_list));
    }

    private static RecyclerView shown(View view) {
        // Measures and lays out the whole window at 1080×1920, so the RecyclerView attaches its
        // rows. The caller must pass a RecyclerView, because the view is cast.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return (RecyclerView) view;
    }

    private List<String> boxNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = box();
        // Only rows attached by the last layout are read. Names are sorted so checks do not depend
        // on row order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.videoFileNameTv));
        Collections.sort(names);
        return names;
    }

    private View boxRow(String name) {
        RecyclerView list = box();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Returns the first attached row with that name, and fails with an AssertionError if
            // there is none.
            if (text(list.getChildAt(i), R.id.videoFileNameTv).equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    private static List<String> albumNames(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (VideoAlbumData album : activity.getAlbums()) {
            if (album.videoFiles != null) for (VideoFileData video : album.videoFiles) {
                // Albums without a file list and entries whose type is 1 are left out of the
                // names.
                if (video.type != 1) names.add(new File(video.path).getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Menu menu() {
        // A new menu each call, run through create and then prepare, so visibility reflects the
        // activity's state right now.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** file_info rows: old path, box path, thumbnail path, key. */
    private List<String[]> rows() {
        List<String[]> rows = new ArrayList<>();
        // Reads every file_info row; try-with-resources closes the cursor.
        try (Cursor cursor = FileDatabaseHelper.getInstance(main).getReadableDatabase().rawQuery(
                "select old_file_path, new_file_path, thumb_path, factor from file_info", null)) {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)});
            }
        }
        return rows;
    }

    /** The file_info row of the video of that name. */
    private String[] row(String name) {
        // Matches on the file name of the old path and returns the first match.
        for (String[] row : rows()) if (new File(row[0]).getName().equals(name)) return row;
        throw new AssertionError(name + " has no row");
    }

    /** The bytes a video had before it went into the box (by name or original path). */
    private byte[] original(String nameOrPath) {
        // Taking getName() lets a bare name and a full old path map to the same entry.
        return originals.get(new File(nameOrPath).getName());
    }
}
