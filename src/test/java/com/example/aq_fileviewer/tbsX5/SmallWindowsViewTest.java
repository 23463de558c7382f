/*
 * Drives the floating SmallWindowsView that FileBrowsingActivity opens in popup mode at half by
 * half, after overlay drawing is granted. Touches go straight to the window view, and its
 * WindowManager layout params are read back to check dragging and folding. The close and
 * refused-file tests check that the window leaves the window manager and what becomes of the file.
 */
package com.example.aq_fileviewer.tbsX5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.example.aq_fileviewer.R;
import com.example.aq_fileviewer.ShadowTbsReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmallWindowsViewTest {
    private final File file = new File("/sdcard/Download/window.pdf");
    private FileBrowsingActivity page;
    private ActivityController<FileBrowsingActivity> controller;

    @Before
    public void setUp() throws Exception {
        FileBrowsingActivityTest.prepare(file);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private SmallWindowsView open(boolean deleteFile) {
        controller = Robolectric.buildActivity(FileBrowsingActivity.class,
                FileBrowsingActivityTest.viewerIntent(file, true, deleteFile, "half", "half")).setup();
        page = controller.get();
        // Idling runs the work the page posted while starting, before the window is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return SmallWindowsView.getInstance();
    }

    private WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private void touch(View window, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes to the window's root view and is then recycled, since obtain takes it
        // from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void barDragsTheWindowBeyondTheTouchSlop() {
        SmallWindowsView window = open(false);
        int x = params(window).x;
        int y = params(window).y;
        int slop = ViewConfiguration.get(page).getScaledTouchSlop();
        // A down at (20,20) and a one-pixel move stay inside the touch slop and leave x as it was.
        // The move to 20+slop+10 passes the slop, and the window ends shifted by the full finger
        // delta, slop+10 across and 5 down, not just by the part past the slop.
        touch(window, MotionEvent.ACTION_DOWN, 20, 20);
        touch(window, MotionEvent.ACTION_MOVE, 21, 21);
        assertEquals(x, params(window).x);
        touch(window, MotionEvent.ACTION_MOVE, 20 + slop + 10, 25);
        touch(window, MotionEvent.ACTION_UP, 20 + slop + 10, 25);
        assertEquals(x + slop + 10, params(window).x);
        assertEquals(y + 5, params(window).y);
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void arrowFoldsTheWindowToItsBarAndBack() {
        SmallWindowsView window = open(false);
        int height = params(window).height;
        View fileView = window.findViewById(R.id.mSuperFileView);
        // The arrow folds the window to the 45 dp bar and hides the file view; a second click
        // restores the earlier height and shows it again.
        window.findViewById(R.id.updwon_view).performClick();
        assertEquals(window.dp2px(page, 45), params(window).height);
        assertEquals(View.GONE, fileView.getVisibility());
        window.findViewById(R.id.updwon_view).performClick();
        assertEquals(height, params(window).height);
        assertEquals(View.VISIBLE, fileView.getVisibility());
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void closeButtonRemovesTheWindowAndDeletesTheFileOnlyWhenAsked() throws Exception {
        // Each round opens a new window. Closing it must remove the window, stop the reader, and
        // delete the file only in the deleteFile round.
        for (boolean deleteFile : new boolean[] {false, true}) {
            SmallWindowsView window = open(deleteFile);
            assertEquals(file.getPath(), ShadowTbsReaderView.openedPath);
            window.findViewById(R.id.guanbi_id).performClick();
            assertFalse(FileBrowsingActivityTest.windowViews(page).contains(window));
            assertTrue(ShadowTbsReaderView.stopped);
            assertEquals(!deleteFile, file.exists());
        }

        // a full page opened after the window closed deletes its file as asked
        file.createNewFile();
        controller = Robolectric.buildActivity(FileBrowsingActivity.class,
                FileBrowsingActivityTest.viewerIntent(file, false, true, "half", "half")).setup();
        // The page is finished before destroy, as a back press would do, and the file must be gone
        // afterwards.
        controller.get().finish();
        controller.destroy();
        assertFalse(file.exists());
    }

    @Test
    public void refusedFileGoesToAnotherAppAndTheWindowCloses() {
        // No reader shadow here, so the pdf is refused. The page hands it out with the type looked
        // up from the extension and takes the window down, and the file survives destroy despite
        // deleteFile.
        SmallWindowsView window = open(true);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("file://" + file.getPath(), intent.getDataString());
        assertEquals("application/pdf", intent.getType());
        assertFalse(FileBrowsingActivityTest.windowViews(page).contains(window));
        controller.destroy();
        assertTrue(file.exists());
    }
}
