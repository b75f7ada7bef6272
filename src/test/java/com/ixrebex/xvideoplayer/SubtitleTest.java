/*
 * Tests the player's subtitle dialog for a.mp4. setUp starts the program through PlayerTest in a
 * temporary folder, writes a.srt beside the video and two files under subtitles/ in the temporary
 * root, plays the first video, opens the subtitle menu and keeps the view of the fragment tagged
 * "sub". The helpers click views inside that dialog, lay out its file list to tap the first row,
 * and pause and seek the player before waiting for the subtitle TextView to show an expected line.
 * The tests choose the local file, toggle subtitles, download through Host.subtitles and check the
 * empty-query, stopped-service and cancel paths; tearDown stops the program.
 */
package com.ixrebex.xvideoplayer;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixrebex.xvideoplayer.player.VideoPlayerActivity;
import com.ixrebex.xvideoplayer.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static com.ixrebex.xvideoplayer.PlayerTest.app;
import static com.ixrebex.xvideoplayer.PlayerTest.movies;
import static com.ixrebex.xvideoplayer.PlayerTest.play;
import static com.ixrebex.xvideoplayer.PlayerTest.prefs;
import static com.ixrebex.xvideoplayer.PlayerTest.video;
import static com.ixrebex.xvideoplayer.PlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subtitles, through the player's subtitle menu for a.mp4, opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    VideoPlayerActivity player;
    View dialog;

    @Before
    public void setUp() throws Exception {
        PlayerTest.startProgram(tmp);
        // Two cues: 1 s to 4 s with a two-line text, and 6 s to 9 s; the gap from 4 s to 6 s is
        // what lets a test expect an empty line at 5000 ms.
        write(new File(movies, "a.srt"), "1\n00:00:01,000 --> 00:00:04,000\nHello\nthere\n\n"
                + "2\n00:00:06,000 --> 00:00:09,000\nSecond\n");
        // Both cover 0.5 s to 10 s, so every position the download test seeks to shows their one
        // line; the download test expects the English one to end up beside the video as a.en.srt.
        write(new File(tmp.getRoot(), "subtitles/a.en.srt"), "1\n00:00:00,500 --> 00:00:10,000\nDownloaded line\n");
        write(new File(tmp.getRoot(), "subtitles/a.fr.srt"), "1\n00:00:00,500 --> 00:00:10,000\nLigne\n");
        player = play(0);
        shadowOf(player).clickMenuItem(R.id.subtitle);
        // Runs pending work before the fragment lookup below, which casts the result and reads its
        // view, so the dialog must already be attached.
        PlayerTest.run(0);
        dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("sub")).getView();
    }

    @After
    public void tearDown() {
        PlayerTest.stopProgram();
    }

    /**
     * Writes UTF-8 bytes, replacing any existing file; the parent folder must already exist or
     * Files.write throws.
     */
    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    void click(int id) {
        Videos.click(dialog.findViewById(id));
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the first row of the dialog's list. */
    void tapFirstRow() {
        RecyclerView rows = dialog.findViewById(R.id.fileRCV);
        // A RecyclerView creates no children until measured and laid out, so getChildAt(0) needs
        // these calls; the raw 1000 carries no mode bits, so it is read as an UNSPECIFIED spec of
        // size 1000.
        rows.measure(1000, 1000);
        rows.layout(0, 0, 1000, 1000);
        Videos.click(rows.getChildAt(0));
    }

    /** Holds the video at the given position and checks the subtitle line the player shows there. */
    void assertLine(String expected, int ms) {
        // Pausing first holds the position at ms while waitFor polls, so the line checked belongs
        // to that position and not to a later cue.
        video(player).pause();
        video(player).seekTo(ms);
        TextView line = player.findViewById(R.id.subtitleTv);
        // waitFor gives the player time to redraw the line; the assertEquals after it reports the
        // actual text when the wait ends without a match.
        waitFor(() -> expected.equals(line.getText().toString()));
        assertEquals(expected, line.getText().toString());
    }

    void chooseLocal() {
        click(R.id.localSubtitle);
        // The local list must hold exactly one row before the first one is tapped, so tapFirstRow
        // picks a.srt.
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.fileRCV)).getAdapter().getItemCount());
        tapFirstRow();
    }

    @Test
    public void localSubtitleShowsTheLineOfThePosition() {
        chooseLocal();
        String path = new File(movies, "a.srt").getPath();
        assertEquals(path, text(dialog, R.id.pathTv));
        // The choice is stored in preferences keyed by the video's path, which the cancel test
        // later reads to prove it survived.
        assertEquals(path, prefs().getString(new File(movies, "a.mp4").getPath(), null));
        assertLine("Hello\nthere", 2000);
        assertLine("Second", 7000);
        // 5000 ms falls between the first cue's end at 4 s and the second's start at 6 s, so the
        // line is empty.
        assertLine("", 5000);
    }

    @Test
    public void turningSubtitlesOffClearsTheLine() {
        chooseLocal();
        assertLine("Second", 7000);
        click(R.id.toggleSubtitle);
        // 7500 ms lies inside the second cue, so the empty line here comes from the toggle and not
        // from the position.
        assertLine("", 7500);
        assertEquals(View.GONE, player.findViewById(R.id.subtitleTv).getVisibility());
        assertFalse(prefs().getBoolean("key_sub_open", true));
        // The toggle button's label flips to the turn-on text while subtitles are off, and
        // key_sub_open is stored as false.
        assertEquals(app.getString(R.string.subtitle_turn_on), text(dialog, R.id.toggleSubtitle));
        click(R.id.toggleSubtitle);
        // Turning subtitles back on shows the cue at 8000 ms again without choosing the file anew.
        assertLine("Second", 8000);
    }

    @Test
    public void downloadUnzipsBesideTheVideoAndSelects() {
        click(R.id.downloadFromNetwork);
        // The query starts as the video name without its extension, and the language starts as
        // English.
        assertEquals("a", text(dialog, R.id.editTextSubtitle));
        assertEquals("English", text(dialog, R.id.languageSelectionTv));
        click(R.id.okBtn);
        RecyclerView.Adapter<?> rows = ((RecyclerView) dialog.findViewById(R.id.fileRCV)).getAdapter();
        // The search reply arrives asynchronously, so the list is polled until it has rows, then
        // must hold exactly one.
        waitFor(() -> rows.getItemCount() > 0);
        assertEquals(1, rows.getItemCount());
        tapFirstRow();
        File downloaded = new File(movies, "a.en.srt");
        // The download and copy finish after the tap returns, so the path label is polled until it
        // names the file beside the video.
        waitFor(() -> text(dialog, R.id.pathTv).equals(downloaded.getPath()));
        assertTrue(downloaded.isFile());
        assertEquals(downloaded.getPath(), text(dialog, R.id.pathTv));
        assertLine("Downloaded line", 3000);
        // Exactly two requests reach the service: the search with query a and language code en,
        // then the download of the id from the chosen row.
        assertEquals(Arrays.asList("/search?query=a&lang=en", "/download?id=a.en.srt"), Host.subtitles.requests);
    }

    @Test
    public void emptyQueryUnreachableServiceAndCancelKeepTheSubtitle() {
        chooseLocal();
        click(R.id.downloadFromNetwork);
        // Clearing the query and pressing OK must be refused with a toast before any request goes
        // out, so the request list stays empty.
        click(R.id.clearTextIv);
        click(R.id.okBtn);
        assertEquals(app.getString(R.string.subtitle_enter_query), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Host.subtitles.requests.size());
        ((TextView) dialog.findViewById(R.id.editTextSubtitle)).setText("a");
        // With the servers stopped the search cannot connect, which must raise the service-error
        // toast.
        Host.stopServers();
        click(R.id.okBtn);
        String error = app.getString(R.string.subtitle_service_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Cancel dismisses the dialog, and the local choice made earlier stays both in preferences
        // and on screen.
        click(R.id.cancelBtn);
        assertNull(player.getSupportFragmentManager().findFragmentByTag("sub"));
        assertEquals(new File(movies, "a.srt").getPath(), prefs().getString(new File(movies, "a.mp4").getPath(), null));
        assertLine("Second", 7000);
    }
}
