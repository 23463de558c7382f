/*
 * Runs FileBrowsingActivity with intents shaped like openFile's and checks both modes: the full
 * page with its title bar, and the floating SmallWindowsView added to the window manager. Before
 * each test the file is recreated and the window singleton is cleared, because that window is kept
 * in a static. SmallWindowsViewTest shares the helpers prepare, viewerIntent and windowViews.
 * Tests that need the reader to accept the file install ShadowTbsReaderView; without it the file
 * is refused and handed to another app.
 */
package com.example.aq_fileviewer.tbsX5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.example.aq_fileviewer.R;
import com.example.aq_fileviewer.ShadowTbsReaderView;
import com.example.aq_fileviewer.uni.OpenFileTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowsingActivityTest {
    private final File file = new File("/sdcard/Download/viewer.docx");

    @Before
    public void setUp() throws Exception {
        prepare(file);
    }

    /** Creates the downloaded file and forgets any floating window of an earlier test. */
    static void prepare(File file) throws Exception {
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Clears SmallWindowsView's static singleton by reflection, so getInstance sees only a
        // window opened by the current test.
        OpenFileTest.resetStatic(SmallWindowsView.class, "smallWindowsView");
    }

    /** The intent that openFile's gotoNativePage builds. */
    static Intent viewerIntent(File file, boolean popup, boolean deleteFile, String width, String height) {
        // The extras use the same keys that OpenFileTest checks on the intent the module really
        // starts.
        return new Intent(RuntimeEnvironment.getApplication(), FileBrowsingActivity.class)
                .putExtra("httpUrl", "http://127.0.0.1/viewer.docx")
                .putExtra("title", "合同")
                .putExtra("file", file.getPath())
                .putExtra("popup", popup)
                .putExtra("deleteFile", deleteFile)
                .putExtra("viewWidth", width)
                .putExtra("viewHeight", height);
    }

    private ActivityController<FileBrowsingActivity> start(boolean popup, boolean deleteFile) {
        // In popup mode, all and mini give a window of full screen width and a quarter of the
        // screen height, as the floating-window test checks.
        return Robolectric.buildActivity(FileBrowsingActivity.class,
                viewerIntent(file, popup, deleteFile, "all", "mini")).setup();
    }

    @Test
    public void fullPageHandsARefusedFileToAnotherAppAndCloses() {
        ActivityController<FileBrowsingActivity> controller = start(false, true);
        FileBrowsingActivity page = controller.get();
        assertEquals("合同", ((TextView) page.findViewById(R.id.title1_id)).getText().toString());
        // The expected height is 45 dp converted by the page's own dp2px, so the check holds at
        // any screen density.
        assertEquals(page.dp2px(page, 45), page.findViewById(R.id.title_layout).getLayoutParams().height);
        assertEquals(View.GONE, page.findViewById(R.id.ll_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ud_id).getVisibility());
        // Without the reader shadow the file is refused: the page starts an ACTION_VIEW intent for
        // it and finishes. The file then survives destroy even though deleteFile is true.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + file.getPath(), intent.getDataString());
        assertTrue(page.isFinishing());
        controller.destroy();
        assertTrue(file.exists());
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void backClosesThePageAndDeletesTheFileOnlyWhenAsked() {
        for (boolean deleteFile : new boolean[] {false, true}) {
            ActivityController<FileBrowsingActivity> controller = start(false, deleteFile);
            FileBrowsingActivity page = controller.get();
            assertEquals(file.getPath(), ShadowTbsReaderView.openedPath);
            assertFalse(page.isFinishing());
            ((View) page.findViewById(R.id.title1_id).getParent()).getTouchables().get(0).performClick();
            assertTrue(page.isFinishing());
            controller.destroy();
            assertTrue(ShadowTbsReaderView.stopped);
            assertEquals(!deleteFile, file.exists());
        }
    }

    /**
     * Reads the Y translation an animation applies at its first frame. The animation is sized for
     * a 100x100 view in a 100x100 parent and sampled at time 0, so a slide starting one full
     * height above reads -100 and one starting in place reads 0.
     */
    private float startY(Animation anim) {
        anim.initialize(100, 100, 100, 100);
        anim.setStartTime(0);
        Transformation transformation = new Transformation();
        anim.getTransformation(0, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void showTitleSlidesTheTitleBarOutAndBackAfterTheFirstCall() {
        FileBrowsingActivity page = start(false, false).get();
        View title = page.findViewById(R.id.title_layout);
        // The first call leaves the bar visible with no animation. The second slides it out
        // starting from 0, and the third, with false, brings it back starting from -100.
        page.showTitle(true, 0);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNull(title.getAnimation());
        page.showTitle(true, 0);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(0f, startY(title.getAnimation()), 0.01f);
        page.showTitle(false, 0);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(-100f, startY(title.getAnimation()), 0.01f);
    }

    @Test
    public void floatingPageAsksForTheOverlayPermission() {
        FileBrowsingActivity page = start(true, false).get();
        // Overlay drawing is not granted here by default, so the popup path shows a permission
        // dialog first.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限用以展示悬浮窗", shadowOf(dialog).getTitle().toString());
        // Positive opens the overlay settings screen and finishes the page. The second round
        // presses negative, which finishes it without starting anything or creating a window.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(page.isFinishing());

        page = start(true, false).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
        assertNull(SmallWindowsView.getInstance());
    }

    static List<View> windowViews(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void floatingPageOpensACentredWindowOfTheAskedSizeAndCloses() {
        // With overlays allowed, the page puts the window up and finishes at once, yet the window
        // stays in the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        FileBrowsingActivity page = start(true, false).get();
        assertTrue(page.isFinishing());
        SmallWindowsView window = SmallWindowsView.getInstance();
        assertTrue(windowViews(page).contains(window));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int screenWidth = page.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = page.getResources().getDisplayMetrics().heightPixels;
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        // The whole screen width and a quarter of the height, so a 1080 by 1920 screen gives 1080
        // by 480, with no x or y offset.
        assertEquals(screenWidth, params.width);
        assertEquals(screenHeight / 4, params.height);
        assertEquals(0, params.x);
        assertEquals(0, params.y);
        assertEquals("合同", ((TextView) window.findViewById(R.id.title_id)).getText().toString());
    }
}
