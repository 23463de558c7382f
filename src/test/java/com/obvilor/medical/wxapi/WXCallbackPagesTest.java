/*
 * Checks that the two wxapi callback activities are exported in the merged manifest and that each
 * finishes during setup when started by explicit component. The pay page also leaves
 * RESULT_CANCELED as its result.
 */
package com.obvilor.medical.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackPagesTest {

    private Activity open(Class<? extends Activity> page) throws Exception {
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), page);
        // getActivityInfo throws NameNotFoundException for an activity that is not declared, which
        // fails the test before the exported check.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).exported);
        return Robolectric.buildActivity(page, new Intent().setComponent(name)).setup().get();
    }

    @Test
    public void shareAndPayPagesOpenFromTheManifestAndClose() throws Exception {
        assertTrue(open(WXEntryActivity.class).isFinishing());
        Activity pay = open(WXPayEntryActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(pay).getResultCode());
    }
}
