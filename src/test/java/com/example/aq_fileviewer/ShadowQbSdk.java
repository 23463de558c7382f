package com.example.aq_fileviewer;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test-only: an X5 kernel that can load, which this machine does not have. */
@Implements(QbSdk.class)
public class ShadowQbSdk {
    @Implementation
    public static boolean canLoadX5(Context context) {
        // Always true, so tests that install this shadow take the path where X5 loads.
        return true;
    }
}
