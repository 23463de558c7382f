/*
 * Keeps the last opened path and a stopped flag in static fields, so tests can check them after
 * the page or window has run; preOpen accepts every extension.
 */
package com.example.aq_fileviewer;

import android.os.Bundle;

import com.tencent.smtt.sdk.TbsReaderView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Test-only: an X5 reader that accepts every file, which this machine does not have. */
@Implements(TbsReaderView.class)
public class ShadowTbsReaderView extends ShadowViewGroup {
    /**
     * openFile resets stopped to false, so a later true means onStop came after the last open.
     */
    public static String openedPath;
    public static boolean stopped;

    @Implementation
    public boolean preOpen(String ext, boolean download) {
        return true;
    }

    @Implementation
    public void openFile(Bundle bundle) {
        openedPath = bundle.getString(TbsReaderView.KEY_FILE_PATH);
        stopped = false;
    }

    @Implementation
    public void onStop() {
        stopped = true;
    }
}
