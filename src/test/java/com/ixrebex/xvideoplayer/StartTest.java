/*
 * Runs MainActivity under Robolectric over an external-storage folder named videos, which setUp
 * fills with Movies (two mp4 files) and Camera (one), then hands to Host and to its servers. Each
 * test builds the activity and lets Host.idle run the pending work. It then reads the window's
 * texts through VideoListTest.texts and checks the folder rows and the visibility of the progress
 * bar, empty view and retry button. The second test denies storage, answers the permission request
 * by hand, then grants storage and taps retry. tearDown ends the activity before stopping the
 * servers.
 */
package com.ixrebex.xvideoplayer;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.ixrebex.xvideoplayer.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, as the start command runs it, over a folder of two folders of videos. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws IOException {
        File videos = new File(Environment.getExternalStorageDirectory(), "videos");
        // Three files across two folders give the counts checked later: Movies 2, Camera 1; the
        // durations 3000, 4000 and 5000 ms are not checked here.
        Videos.mp4(new File(videos, "Movies"), "a.mp4", 3000);
        Videos.mp4(new File(videos, "Movies"), "b.mp4", 4000);
        Videos.mp4(new File(videos, "Camera"), "c.mp4", 5000);
        Host.setUp(videos);
        Host.startServers(videos);
    }

    @After
    public void tearDown() {
        // controller stays null when a test fails before building the activity, so the guard keeps
        // teardown from throwing; pause, stop and destroy run in lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        Host.stopServers();
    }

    /** The texts on the screen, as the start command prints them. */
    private String screen() {
        return VideoListTest.texts(controller.get().getWindow().getDecorView());
    }

    @Test
    public void startListsTheFoldersWithTheirCounts() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.idle(300);
        // The screen text is the assertion message, so a failure shows what was drawn; each folder
        // row prints its name and count on separate lines because texts ends every TextView with a
        // newline.
        assertTrue(screen(), screen().contains("Camera\n1 videos\n") && screen().contains("Movies\n2 videos\n"));
        assertEquals(View.GONE, controller.get().mMainProgressBar.getVisibility());
        assertEquals(View.GONE, controller.get().mEmptyView.getVisibility());
    }

    @Test
    public void refusedStorageShowsTheEmptyStateAndRetryAfterGrantingLists() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(storage);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Robolectric records the request instead of showing a dialog, so the test answers it with
        // the same request code and permissions, both denied.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Host.idle(300);
        assertEquals(View.VISIBLE, main.mEmptyView.getVisibility());
        assertEquals(View.VISIBLE, main.mTryAgainBtn.getVisibility());
        assertFalse(screen(), screen().contains("Movies"));

        // The grant reaches the shadow application before the tap, so the retry finds storage
        // already allowed and the two folders come back.
        shadowOf(app).grantPermissions(storage);
        Videos.click(main.mTryAgainBtn);
        Host.idle(300);
        assertEquals(View.GONE, main.mEmptyView.getVisibility());
        assertTrue(screen(), screen().contains("Camera\n1 videos\n") && screen().contains("Movies\n2 videos\n"));
    }
}
