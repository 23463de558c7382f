/*
 * Drives openFile.testAsyncFunc under Robolectric the way a page would, with its options taken
 * from system properties. It then waits for the loading dialog to close and prints each answer.
 * Answers go through print as JSON with sorted map keys, so two runs can be compared line by line.
 * Afterwards every intent the application started is drained; one aimed at FileBrowsingActivity is
 * launched as a real activity, so the viewer page runs too.
 */
package com.obvilor.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.example.aq_fileviewer.tbsX5.FileBrowsingActivity;
import com.example.aq_fileviewer.uni.openFile;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Plays the uni-app page: calls openFile.testAsyncFunc with the options given as -Durl=...
 * -Dtitle=... -Dcover=... -DdeleteFile=... -Dpopup=... -Dwidth=... -Dheight=..., and prints every
 * callback answer and every intent that is started.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFileExample {

    @Test
    public void run() throws Exception {
        // The tests expect downloads under this folder, so it is created before the call.
        new File("/sdcard/Download/").mkdirs();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        openFile module = new openFile();
        module.mWXSDKInstance = new WXSDKInstance(page);
        JSONObject options = new JSONObject();
        for (String key : new String[] {"url", "title", "cover", "deleteFile", "popup", "width", "height"}) {
            String value = System.getProperty(key);
            if (value != null) {
                // Only the exact strings true and false become booleans, so -Dcover=false reaches
                // the module as a boolean while -Dwidth=half stays a string; properties that are
                // not set are left out of the options.
                options.put(key, value.equals("true") || value.equals("false") ? Boolean.valueOf(value) : value);
            }
        }
        module.testAsyncFunc(options, new JSCallback() {
            @Override
            public void invoke(Object data) {
                print(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print(data);
            }
        });
        Dialog loading = ShadowDialog.getLatestDialog();
        // Polls up to 600 times at 50 ms, about 30 seconds. Each round idles the main looper so
        // that work posted to the main thread, such as dismissing the dialog, can run.
        for (int i = 0; i < 600 && loading.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("intent: " + intent.getAction() + " " + intent.toUri(0));
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(FileBrowsingActivity.class.getName())) {
                Robolectric.buildActivity(FileBrowsingActivity.class, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static void print(Object data) {
        System.out.println("callback: " + JSON.toJSONString(data, SerializerFeature.MapSortField));
    }
}
