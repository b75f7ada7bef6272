/*
 * Starts MainActivity twice over a temporary folder holding one clip, beach.mp4, in a "holiday"
 * subfolder, and reads the first row of the video list each time. On the first start the list
 * shows folders and the stored home view style is "1". After "3" is stored, a second start lists
 * the video files themselves. The test then checks what the two runs logged to Firebase Analytics
 * and the statistics SDK, measured against counts taken before the first start. firstRowName waits
 * for the activity to finish its busy work before it reads row 0.
 */
package com.ixrebex.xvideoplayer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrebex.xvideoplayer.start.Host;
import com.ixrebex.xvideoplayer.util.UserPrefs;
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Remote Config's home_view_style, and the analytics stand-ins reached from the start. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void homeViewStyleChoosesTheFirstListAndAnalyticsReachTheirStandIns() throws Exception {
        File videos = tmp.newFolder("videos");
        Videos.mp4(new File(videos, "holiday"), "beach.mp4", 3000);
        Host.setUp(videos);
        // Baselines are read before any activity starts, so the later checks only count events and
        // stops that this test adds.
        int events = FirebaseAnalytics.getInstance(null).getLoggedEventNames().size();
        int stops = EnjoyStaInternal.getInstance().getActivityStops();

        // First start: the defaults' "1" is stored and the list opens by folder.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // In folder mode a row names its folder in fileNameTv, so the folder's name is expected
        // here, not the clip's.
        assertEquals("holiday", firstRowName(first.get(), R.id.fileNameTv));
        assertEquals("1", UserPrefs.getHomeViewStyle(first.get()));
        // This tap should log HOME_CLICK_CONTINUEPLAY, which is checked after both runs.
        Videos.click(first.get().findViewById(R.id.btn_play));
        // The stop() here is the first of the two activity stops expected at the end.
        first.pause().stop().destroy();

        // With the stored style "3" it opens with all videos.
        UserPrefs.setHomeViewStyle(first.get(), "3");
        // A fresh activity is needed because the style is read when the activity starts; the one
        // just destroyed keeps the layout it was built with.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("beach.mp4", firstRowName(second.get(), R.id.videoFileNameTv));
        second.pause().stop().destroy();

        // EventTracker reached Firebase Analytics; StatisticsHelper reached the stats SDK.
        List<String> names = FirebaseAnalytics.getInstance(null).getLoggedEventNames();
        // The search starts at the baseline index, so an event logged by an earlier test cannot
        // satisfy it.
        assertTrue(names.subList(events, names.size()).contains("HOME_CLICK_CONTINUEPLAY"));
        EnjoyStaInternal stats = EnjoyStaInternal.getInstance();
        assertEquals("GOOGLEPLAY", stats.getRequestChannel());
        assertTrue(stats.isDeviceRegistered() && stats.getActiveDeviceReports() > 0);
        // Two more stops than the baseline, one for each controller that went through stop().
        assertEquals(stops + 2, stats.getActivityStops());
    }

    /**
     * Polls isBusy for up to 200 rounds of Host.idle(50), then idles 300 more so the adapter can
     * bind its rows, and returns the text of the given view in the row at adapter position 0. If
     * that position has no view holder, findViewHolderForAdapterPosition returns null and the call
     * fails with a NullPointerException.
     */
    private static String firstRowName(MainActivity main, int nameId) {
        for (int i = 0; i < 200 && main.isBusy(); i++) Host.idle(50);
        Host.idle(300);
        RecyclerView list = main.findViewById(R.id.videoListRCV);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return ((TextView) row.findViewById(nameId)).getText().toString();
    }
}
