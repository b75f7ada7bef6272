/*
 * Drives the main screen's video list under Robolectric over an external-storage folder videos
 * holding Movies (a.mp4, b.mp4) and Camera (c.mp4), whose modified times give the newest-first
 * order b, c, a. setUp clears a database helper singleton and every EventBus subscriber by
 * reflection, writes the files and hands the root to Host. The helpers start MainActivity and lay
 * out the fragment's RecyclerView so every row has a holder. They turn rows into text with ad rows
 * left out, tap, long-press into selection mode, fire its actions and confirm dialogs. They also
 * read the media store and PlaybackManager.albums to check what the store and the player see.
 * Tests cover browsing, the more popup, refresh, continue play, share, delete, rename, safe box
 * moves, search, the storage broadcast and failure paths.
 */
package com.ixrebex.xvideoplayer;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrebex.stub.media.MediaStoreProvider;
import com.ixrebex.xvideoplayer.ads.queue.AdSourceChain;
import com.ixrebex.xvideoplayer.browser.WebActivity;
import com.ixrebex.xvideoplayer.cache.BitmapCache;
import com.ixrebex.xvideoplayer.database.FileDatabaseHelper;
import com.ixrebex.xvideoplayer.player.PlaybackManager;
import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.settings.SettingActivity;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.util.AppDirs;
import com.ixrebex.xvideoplayer.util.PrefStore;
import com.ixrebex.xvideoplayer.util.UserPrefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video list's jobs, each from the main screen, then its error paths. */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * Prefix of the intent extras the player reads, and the package id that share and rate links
     * must end with.
     */
    private static final String PKG = "com.ixrebex.xvideoplayer";

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;
    /**
     * start() replaces controller and main together, and tearDown only ends the activity when one
     * was built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Movies: b.mp4 (newest), a.mp4 (oldest, 60 s); Camera: c.mp4 (in between); on the external
     * storage, where the safe box takes files from.
     */
    @Before
    public void setUp() throws Exception {
        // The database helper singleton keeps the storage folder of the test that made it.
        Field db = FileDatabaseHelper.class.getDeclaredField("instance");
        // The field is private and static, so it is made accessible and set on the class, with
        // null as the target object.
        db.setAccessible(true);
        db.set(null, null);
        // Activities another test left alive would still hear the events these tests make.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The key set is copied first because unregister removes entries from that same map;
        // walking it directly while removing could throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
        root = new File(Environment.getExternalStorageDirectory(), "videos");
        // Modified times of 1000, 3000 and 2000 s give the newest-first order b, c, a that the
        // all-videos tests expect; a's 60000 ms shows as 00:01:00.
        video(new File(root, "Movies"), "a.mp4", 60000, 1000);
        video(new File(root, "Movies"), "b.mp4", 8000, 3000);
        video(new File(root, "Camera"), "c.mp4", 4000, 2000);
        Host.setUp(root);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        Host.stopServers();
    }

    static File video(File dir, String name, long durationMs, long modifiedSeconds) throws IOException {
        File file = Videos.mp4(dir, name, durationMs);
        // setLastModified takes milliseconds, so 3000 s for b becomes 3000000 ms.
        file.setLastModified(modifiedSeconds * 1000);
        return file;
    }

    /** The device can decode a frame of the video, of the given size (for thumbnails). */
    private static void frame(File video, int width, int height) {
        String path = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        // The frame is keyed at 2500000 in the retriever's microsecond unit, 2.5 s, half the 5000
        // ms duration registered here.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(path, 2500000, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    private void start() {
        // Ending any earlier activity first lets a test call start twice, as the sort test does,
        // without two activities alive and both subscribed.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        Host.idle(200);
    }

    private MainVideoListFragment list() {
        return (MainVideoListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private RecyclerView recycler() {
        return layOut(list().mVideoListRCV);
    }

    private static RecyclerView layOut(RecyclerView rv) {
        // Exact specs of 1080 by 5000 pixels make the list tall enough to bind a holder for each
        // row of these small folders, which rows and row need.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    /** The text of a shown row: "folder n videos" or the file name; null for an ad row. */
    private static String rowText(RecyclerView.ViewHolder h) {
        // A row counts as an ad when its content layout, rlFolderVideo or rlMyStudio, is not
        // visible; any holder that is not a folder holder is cast to the video holder.
        if (h instanceof MainVideoFolderViewHolder) {
            MainVideoFolderViewHolder f = (MainVideoFolderViewHolder) h;
            return f.rlFolderVideo.getVisibility() != View.VISIBLE ? null : f.mFileNameTv.getText() + " " + f.mVideoCountTv.getText();
        }
        MainVideoItemViewHolder v = (MainVideoItemViewHolder) h;
        return v.rlMyStudio.getVisibility() != View.VISIBLE ? null : v.mVideoFileNameTv.getText().toString();
    }

    /** The rows shown, ad rows left out. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Relies on every position having a bound holder after layOut; a missing one makes
            // rowText throw a NullPointerException.
            String text = rowText(rv.findViewHolderForAdapterPosition(i));
            if (text != null) rows.add(text);
        }
        return rows;
    }

    private List<String> rows() {
        return rows(recycler());
    }

    /** The row showing text (null: an ad row). */
    private View row(String text) {
        RecyclerView rv = recycler();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // With null the first ad row matches, so row(null) returns the ad's view.
            if (text == null ? rowText(h) == null : text.equals(rowText(h))) return h.itemView;
        }
        throw new AssertionError("no row " + text + " in " + rows());
    }

    private void tap(String text) {
        Videos.click(row(text));
        Host.idle(50);
    }

    private ActionMode select(String... texts) throws Exception {
        // The first text is long-pressed to start selection mode and the rest are tapped to add to
        // it; tapping a selected row again clears it, which nothingSelectedIsRefused relies on.
        row(texts[0]).performLongClick();
        Host.idle(50);
        for (int i = 1; i < texts.length; i++) tap(texts[i]);
        // The fragment keeps the mode in a private field, read by reflection because the test has
        // no other handle on it.
        Field field = MainVideoListFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list());
    }

    private void action(ActionMode mode, int id) {
        // performIdentifierAction runs the item as though tapped, so the mode's callback handles
        // it.
        mode.getMenu().performIdentifierAction(id, 0);
        Host.idle(50);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(300);
    }

    /** A pull on the list: the spinner shows and the layout calls its refresh listener. */
    private void pull() {
        // A real pull leaves the spinner on before calling onRefresh, so it is set first; tests
        // can then check the refresh turned it off.
        list().swipeRefreshLayout.setRefreshing(true);
        list().onRefresh();
        Host.idle(300);
    }

    /** The "more" popup opened from the main menu. */
    private View more() {
        shadowOf(main).clickMenuItem(R.id.action_more);
        // The popup is found as the latest one the shadow application saw, then its content view
        // is searched by id.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private Intent started(Class<?> activity) {
        // getNextStartedActivity pops the queue, so each call checks a newer start and a second
        // call returns null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertPlays(Intent intent, String name, int positionInAlbum) {
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, ((VideoFileData) intent.getParcelableExtra(PKG + ".videoData")).name);
        // A default of -9 makes a missing positionInAlbum extra fail the check instead of passing
        // as 0.
        assertEquals(positionInAlbum, intent.getIntExtra(PKG + ".positionInAlbum", -9));
    }

    /** The media store's display names, each with its path when that doesn't end in it. */
    private List<String> mediaNames() {
        List<String> names = new ArrayList<>();
        for (ContentValues row : Host.media.getRows()) {
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            String path = row.getAsString(MediaStore.MediaColumns.DATA);
            // A row whose path no longer ends in its display name, as a rename that left the store
            // behind would give, shows as "name at path" and fails the comparison; sorting removes
            // the provider's order.
            names.add(path.endsWith("/" + name) ? name : name + " at " + path);
        }
        Collections.sort(names);
        return names;
    }

    /** The file the player finds at index in the named folder of its list. */
    private static String playerFile(String album, int index) {
        for (VideoAlbumData data : PlaybackManager.albums) {
            // Returns null when no album has that name; an index outside the album makes get
            // throw.
            if (album.equals(data.albumName)) return data.videoFiles.get(index).name;
        }
        return null;
    }

    /** The texts shown in view, one a line, in screen order. */
    static String texts(View view) {
        // A hidden view contributes nothing, children included, so hidden empty views and ad
        // layouts drop out of the text.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        // A TextView adds its text and a newline, then a ViewGroup adds its children in child
        // order; StartTest matches on these newlines.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void openFolderPlaysVideoAndUpReturns() {
        start();
        tap("Movies 2 videos");
        assertEquals("Movies", main.getSupportActionBar().getTitle());
        // Inside Movies b is newer than a, so a is at position 1, the position the player must be
        // given and find in its albums.
        assertEquals(asList("b.mp4", "a.mp4"), rows());
        assertTrue(texts(row("a.mp4")).contains("00:01:00"));

        tap("a.mp4");
        assertPlays(shadowOf(main).getNextStartedActivity(), "a.mp4", 1);
        assertEquals("a.mp4", playerFile("Movies", 1));

        // The home item climbs back to the folder list; below, back from Camera must do the same.
        shadowOf(main).clickMenuItem(android.R.id.home);
        Host.idle(50);
        assertEquals(asList("Camera 1 videos", "Movies 2 videos"), rows());
        tap("Camera 1 videos");
        main.onBackPressed();
        Host.idle(50);
        assertEquals(asList("Camera 1 videos", "Movies 2 videos"), rows());
    }

    @Test
    public void morePopupSwitchesToAllVideosAndSorts() {
        start();
        Videos.click(more().findViewById(R.id.ll_place_by));
        // The all-videos view lists every file newest first by the modified times from setUp.
        assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), rows());
        tap("a.mp4");
        assertPlays(shadowOf(main).getNextStartedActivity(), "a.mp4", 1);

        // Out of order, as after the list changed; sort puts the newest first again.
        Collections.reverse(((VideoListAdapter) recycler().getAdapter()).getFileList());
        Videos.click(more().findViewById(R.id.ll_sort));
        assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), rows());

        // A new activity still shows all videos, so the view choice persisted; switching back to
        // folders stores "1" as the home view style.
        start();
        assertEquals(asList("b.mp4", "c.mp4", "a.mp4"), rows());
        Videos.click(more().findViewById(R.id.ll_place_by));
        assertEquals(asList("Camera 1 videos", "Movies 2 videos"), rows());
        assertEquals("1", UserPrefs.getHomeViewStyle(main));
    }

    @Test
    public void morePopupRowsAndVipStartTheirScreens() {
        start();
        Videos.click(more().findViewById(R.id.ll_share));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text and the rate link both end with the store page of this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PKG));

        Videos.click(more().findViewById(R.id.ll_evaluate));
        // The rate row asks for confirmation first, and only after the positive button is the VIEW
        // intent started.
        confirm();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=" + PKG));

        Videos.click(more().findViewById(R.id.ll_clause));
        started(WebActivity.class);
        Videos.click(more().findViewById(R.id.ll_about));
        started(SettingActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_vip);
        // type_from records where VipBuyActivity was opened: main_pager_click_vip here,
        // safe_box_click_vip in the safe box test.
        assertEquals("main_pager_click_vip", started(VipBuyActivity.class).getStringExtra("type_from"));
    }

    @Test
    public void pullToRefreshRescansAllVideos() throws IOException {
        start();
        Videos.click(more().findViewById(R.id.ll_place_by));
        // d.mp4 at 4000 s is newer than every other file, so once Host.scan adds it and the pull
        // reloads, it must head the list.
        video(new File(root, "Camera"), "d.mp4", 5000, 4000);
        Host.scan(root);
        pull();
        assertFalse(list().swipeRefreshLayout.isRefreshing());
        assertEquals(asList("d.mp4", "b.mp4", "c.mp4", "a.mp4"), rows());
    }

    @Test
    public void continuePlayResumesLastVideoOrFirst() {
        start();
        Videos.click(list().btnPlay);
        // With no saved video the button plays the first video of the first album, Camera's c.mp4
        // at position 0.
        assertPlays(shadowOf(main).getNextStartedActivity(), "c.mp4", 0);

        // Album 1 is Movies and its video 1 is a.mp4, following the orders Camera, Movies and b,
        // a.
        VideoFileData a = main.getAlbums().get(1).videoFiles.get(1);
        PrefStore.savePlayingVideo(main, a);
        SharedPreferences prefs = app.getSharedPreferences("Pref", Context.MODE_PRIVATE);
        // 58000 ms is 2 s before a's end at 60000 ms.
        prefs.edit().putLong("pause_position", 58000).putLong("pause_video_id", a.videoId).apply();
        Videos.click(list().btnPlay);
        assertPlays(shadowOf(main).getNextStartedActivity(), "a.mp4", 1);
        assertEquals("a.mp4", playerFile("Movies", 1));
        // The stored position drops from 58000 to 55000, 3 s earlier, while the video id stays
        // a's.
        assertEquals(55000, prefs.getLong("pause_position", -1));
        assertEquals(a.videoId, prefs.getLong("pause_video_id", -1));
    }

    @Test
    public void continuePlayWithoutVideosSaysSo() throws IOException {
        File empty = new File(root.getParentFile(), "empty");
        empty.mkdirs();
        // Host.setUp is given an empty folder, so no video is found and the button shows a toast
        // and starts nothing.
        Host.setUp(empty);
        start();
        Videos.click(list().btnPlay);
        assertEquals(app.getString(R.string.no_playable_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void selectionSharesMediaStoreUrisButNoAdRow() throws Exception {
        // With the config stand-in the ads load, and the folder opened next shows an ad row.
        Host.startServers(root);
        start();
        // Polls at most 100 times with 50 ms of idle each, about 5 s, until an ad source reports
        // loaded.
        for (int i = 0; i < 100 && !AdSourceChain.isAnyLoaded(); i++) Host.idle(50);
        tap("Movies 2 videos");
        View ad = row(null);
        ad.performLongClick();
        ActionMode mode = select("b.mp4", "a.mp4");
        // The ad row is long-pressed and tapped, yet the title counts only the two videos, so the
        // ad never entered the selection.
        Videos.click(ad);
        assertEquals("2/2", mode.getTitle());
        action(mode, R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<String> names = new ArrayList<>();
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each shared URI is resolved through the media store's content provider, so the names
            // only come back when the share carries store URIs.
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                c.moveToFirst();
                names.add(c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            }
        }
        assertEquals(asList("b.mp4", "a.mp4"), names);
    }

    @Test
    public void selectionDeletesFiles() throws Exception {
        start();
        tap("Movies 2 videos");
        action(select("a.mp4"), R.id.delete);
        confirm();
        // The deleted file leaves the disk, the list and the media store.
        assertFalse(new File(root, "Movies/a.mp4").exists());
        assertEquals(asList("b.mp4"), rows());
        assertEquals(asList("b.mp4", "c.mp4"), mediaNames());
    }

    @Test
    public void selectionRenamesKeepingExtension() throws Exception {
        start();
        tap("Movies 2 videos");
        action(select("b.mp4"), R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText);
        // The dialog shows the full name; typing clip without an extension gives clip.mp4, which
        // keeps b's first place.
        assertEquals("b.mp4", name.getText().toString());
        name.setText("clip");
        confirm();
        assertTrue(new File(root, "Movies/clip.mp4").exists());
        assertEquals(asList("clip.mp4", "a.mp4"), rows());
        assertEquals(asList("a.mp4", "c.mp4", "clip.mp4"), mediaNames());
    }

    @Test
    public void selectionMovesToSafeBoxUntilTheFreeLimit() throws Exception {
        // d.mp4 at 500 s is the oldest, so it sorts last in the all-videos list.
        video(new File(root, "Camera"), "d.mp4", 5000, 500);
        Host.scan(root);
        start();
        Videos.click(more().findViewById(R.id.ll_place_by));
        action(select("b.mp4", "c.mp4", "a.mp4"), R.id.encry);
        // The move and its closing toast are delayed work, so the looper advances 2 s before
        // idling; afterward the safe box folder holds three entries.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Host.idle(300);
        assertEquals(app.getString(R.string.encry_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, "Movies/b.mp4").exists());
        assertEquals(3, new File(AppDirs.getSafeBoxDir()).list().length);
        assertEquals(asList("d.mp4"), rows());

        // A fourth move opens VipBuyActivity and leaves d.mp4 on disk, so three files is the limit
        // reached here.
        action(select("d.mp4"), R.id.encry);
        assertEquals("safe_box_click_vip", started(VipBuyActivity.class).getStringExtra("type_from"));
        assertTrue(new File(root, "Camera/d.mp4").exists());

        // Tab 1 shows the safe box, whose screen text must name the three moved files.
        main.tbMain.getTabAt(1).select();
        Host.idle(200);
        String shown = texts(main.container);
        assertTrue(shown, shown.contains("a.mp4") && shown.contains("b.mp4") && shown.contains("c.mp4"));
    }

    @Test
    public void searchPlaysAMatchAndSaysWhenNone() throws InterruptedException {
        start();
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The started intent is turned into a parcel by Host.parcel and used to build
        // SearchActivity, since Robolectric does not launch started activities itself.
        ActivityController<SearchActivity> searchController = Robolectric.buildActivity(SearchActivity.class,
                Host.parcel(started(SearchActivity.class))).setup();
        SearchActivity search = searchController.get();
        search.etSearch.setText("a.mp4");
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(50);
        // Only a.mp4 matches, and tapping it plays a at position 1 of Movies, as from the folder
        // list.
        assertEquals(1, search.rvSearch.getAdapter().getItemCount());
        View result = layOut(search.rvSearch).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("a.mp4", ((TextView) result.findViewById(R.id.videoFileNameTv)).getText().toString());
        Videos.click(result);
        assertPlays(shadowOf(search).getNextStartedActivity(), "a.mp4", 1);
        assertEquals("a.mp4", playerFile("Movies", 1));

        // The row shows c, then a (its thumbnail decoded, not yet drawn), then c again: a's
        // thumbnail, drawn late, does not land on c's row.
        frame(new File(root, "Movies/a.mp4"), 320, 240);
        frame(new File(root, "Camera/c.mp4"), 160, 120);
        // Each query rebinds row 0; the 300 ms sleep lets work on other threads finish, and the
        // main looper runs only after the c queries, so a's decoded thumbnail is delivered while
        // the row already shows c.
        for (String name : new String[]{"c.mp4", "a.mp4", "c.mp4"}) {
            search.etSearch.setText(name);
            search.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
            layOut(search.rvSearch);
            Thread.sleep(300);
            if (name.equals("c.mp4")) ShadowLooper.idleMainLooper();
        }
        ImageView thumbnail = layOut(search.rvSearch).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView);
        // 160 is c's frame width; 320 would mean a's bitmap landed on c's row.
        assertEquals(160, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        search.etSearch.setText("zzz");
        search.etSearch.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A query with no match shows the empty text; the search icon then clears the box and back
        // finishes the activity.
        assertEquals(View.VISIBLE, search.emptyTextView.getVisibility());
        Videos.click(search.findViewById(R.id.iv_search));
        assertEquals("", search.etSearch.getText().toString());
        Videos.click(search.findViewById(R.id.rl_back));
        assertTrue(search.isFinishing());
        searchController.destroy();
    }

    @Test
    public void storageBroadcastAsksForAScan() {
        start();
        // Robolectric registers the manifest's receivers without their data scheme, so the
        // broadcast is sent without the volume's file: URI.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        Host.idle(50);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be a scan request, so the receiver answered the mount with
        // ACTION_MEDIA_SCANNER_SCAN_FILE.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void nothingSelectedIsRefused() throws Exception {
        start();
        tap("Movies 2 videos");
        // Long-pressing then tapping b selects and clears it, leaving 0 of the 2 videos selected.
        ActionMode mode = select("b.mp4", "b.mp4");
        assertEquals("0/2", mode.getTitle());
        action(mode, R.id.delete);
        assertEquals(app.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        // Delete and encry only toast, share starts nothing, and the media store keeps all three
        // files.
        action(mode, R.id.encry);
        assertEquals(app.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        action(mode, R.id.share);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), mediaNames());
    }

    @Test
    public void renameToAnExistingNameKeepsBothFiles() throws Exception {
        start();
        tap("Movies 2 videos");
        action(select("b.mp4"), R.id.rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("a");
        confirm();
        assertTrue(new File(root, "Movies/a.mp4").exists() && new File(root, "Movies/b.mp4").exists());
        assertEquals(asList("b.mp4", "a.mp4"), rows());
        assertEquals(asList("a.mp4", "b.mp4", "c.mp4"), mediaNames());
    }

    @Test
    public void deletingTheLastFileOfAFolderDropsTheFolder() throws Exception {
        start();
        tap("Camera 1 videos");
        // Deleting c empties the open folder; back then shows only Movies, as Camera has no video
        // left.
        action(select("c.mp4"), R.id.delete);
        confirm();
        assertEquals(Collections.emptyList(), rows());
        assertFalse(new File(root, "Camera/c.mp4").exists());
        assertEquals(asList("a.mp4", "b.mp4"), mediaNames());
        main.onBackPressed();
        Host.idle(300);
        assertEquals(asList("Movies 2 videos"), rows());
    }

    /** Camera is listed after the folder list's ad row, so its index there counts the ad. */
    @Test
    public void reloadInsideAFolderListedAfterTheAdRowKeepsItsVideos() throws Exception {
        // Annex and Attic sort ahead of Camera, so with the ad at adapter position 2 Camera comes
        // after it.
        video(new File(root, "Annex"), "e.mp4", 5000, 500);
        video(new File(root, "Attic"), "f.mp4", 5000, 600);
        Host.scan(root);
        Host.startServers(root);
        start();
        for (int i = 0; i < 100 && !AdSourceChain.isAnyLoaded(); i++) Host.idle(50);
        pull();
        assertNull(rowText(recycler().findViewHolderForAdapterPosition(2)));
        tap("Camera 1 videos");
        // Pulling inside Camera must still find its one video, though its index in the folder list
        // counts the ad row.
        pull();
        assertEquals(asList("c.mp4"), rows());

        video(new File(root, "Camera"), "d.mp4", 5000, 4000);
        Host.scan(root);
        pull();
        // d.mp4 at 4000 s is newer than c, so it comes first after the rescan.
        assertEquals(asList("d.mp4", "c.mp4"), rows());

        action(select("d.mp4"), R.id.encry);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Host.idle(300);
        assertEquals(asList("c.mp4"), rows());
        // The last video moved out: the folder is gone, and the view goes back to the folder list.
        action(select("c.mp4"), R.id.encry);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Host.idle(300);
        // With Camera empty the list falls back to the three other folders, and the title returns
        // to the app name.
        assertEquals(asList("Annex 1 videos", "Attic 1 videos", "Movies 2 videos"), rows());
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    }

    /** The thumbnails of a folder's rows are kept only up to the cache's size in bytes. */
    @Test
    public void thumbnailsAreCachedUpToTheCacheSize() throws Exception {
        List<File> clips = new ArrayList<>();
        // Nine clips, each with a decodable 500 by 380 frame, so the open folder loads enough
        // bitmaps to test the byte limit; modified times 100 to 108 s keep them in order.
        for (int i = 0; i < 9; i++) {
            clips.add(video(new File(root, "Clips"), "v" + i + ".mp4", 5000, 100 + i));
            frame(clips.get(i), 500, 380);
        }
        Host.scan(root);
        start();
        tap("Clips 9 videos");
        assertEquals(9, rows().size());
        // After the thumbnails load, sums the byte counts of those still cached; the total must be
        // above zero, so some loaded, and at most maxSize.
        Host.idle(500);
        long bytes = 0;
        for (File clip : clips) {
            Bitmap cached = BitmapCache.get(clip.getPath());
            if (cached != null) bytes += cached.getByteCount();
        }
        assertTrue(bytes + " bytes", bytes > 0 && bytes <= BitmapCache.maxSize);
    }

    /**
     * A media store whose every query throws SecurityException, as when storage permission is
     * taken away.
     */
    public static class FailingMediaStore extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new SecurityException("storage permission revoked");
        }
    }

    @Test
    public void refreshAfterAFailedScanShowsRetry() {
        start();
        // Registered under the media authority, it replaces the store the next scan reads.
        Robolectric.setupContentProvider(FailingMediaStore.class, "media");
        pull();
        // The failed scan must still stop the spinner and show the empty view.
        assertFalse(list().swipeRefreshLayout.isRefreshing());
        assertEquals(View.VISIBLE, main.mEmptyView.getVisibility());

        // Host.setUp(root) is called again before the retry, after which both folders must be
        // listed and the empty view hidden.
        Host.setUp(root);
        Videos.click(main.mTryAgainBtn);
        Host.idle(300);
        assertEquals(View.GONE, main.mEmptyView.getVisibility());
        assertEquals(asList("Camera 1 videos", "Movies 2 videos"), rows());
    }
}
