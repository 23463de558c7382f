/*
 * Exercises the openFile module against a local MockWebServer. testAsyncFunc downloads the url and
 * shows a loading dialog with progress; it then starts an ACTION_VIEW intent, opens
 * FileBrowsingActivity for a result, or answers through the callback. Every answer is stored as
 * its toString text in answers, and the first one is the loadX5 flag. The module's static Title
 * and the SmallWindowsView singleton are cleared before each test. DownloadUtil is also tested on
 * its own for file naming, refused names and failed transfers.
 */
package com.example.aq_fileviewer.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.example.aq_fileviewer.ShadowQbSdk;
import com.example.aq_fileviewer.ShadowTbsReaderView;
import com.example.aq_fileviewer.tbsX5.DownloadUtil;
import com.example.aq_fileviewer.tbsX5.FileBrowsingActivity;
import com.example.aq_fileviewer.tbsX5.SmallWindowsView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    private static final File DIR = new File("/sdcard/Download/");
    private final MockWebServer server = new MockWebServer();
    private final List<String> answers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data.toString());
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data.toString());
        }
    };
    private Activity page;
    private openFile module;

    @Before
    public void setUp() throws Exception {
        DIR.mkdirs();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new openFile();
        // The module is given the activity through this instance, and the intents it starts are
        // read back from page.
        module.mWXSDKInstance = new WXSDKInstance(page);
        resetStatic(openFile.class, "Title");
        resetStatic(SmallWindowsView.class, "smallWindowsView");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Forgets a static that the code keeps across calls, as a new app process would. */
    public static void resetStatic(Class<?> type, String name) throws Exception {
        // setAccessible lets this reach private fields. The field must be static, because null is
        // passed as the target.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    private JSONObject options(String path) {
        JSONObject options = new JSONObject();
        // A path becomes a url on the mock server. A value already starting with http is used as
        // given, which lets a test pass a url whose server has been shut down.
        options.put("url", path.startsWith("http") ? path : server.url(path).toString());
        return options;
    }

    /**
     * Calls the module as the page does and waits until an intent or answer is out and the loading
     * dialog is dismissed.
     */
    private ProgressDialog call(JSONObject options) throws Exception {
        module.testAsyncFunc(options, callback);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Polls up to 200 times at 25 ms, about five seconds. It stops once the dialog is gone and
        // either a second answer or a started intent exists; && binds tighter than ||, so a
        // showing dialog alone keeps the loop going.
        for (int i = 0; i < 200 && (dialog.isShowing()
                || answers.size() < 2 && shadowOf(page).peekNextStartedActivity() == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // No X5 shadow is installed in these calls, so the first answer is loadX5 false and any
        // outcome answer sits at index 1.
        assertEquals("{\"loadX5\":false}", answers.get(0));
        return dialog;
    }

    private Intent started() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void imageIsDownloadedUnderItsUrlNameAndShown() throws Exception {
        server.enqueue(new MockResponse().setBody("png bytes"));
        module.testAsyncFunc(options("/files/pic.png"), callback);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // This loop only sleeps and never idles the main looper, so the message still shows the
        // text from before any progress was posted. The 100% suffix appears only after the idle
        // below.
        for (int i = 0; i < 200 && shadowOf(page).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
        }
        // the progress reaches the dialog only through the thread that shows it
        assertEquals("文件加载中...", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With no title the file is saved under the url's last path segment, here pic.png.
        assertEquals("file:///sdcard/Download/pic.png", intent.getDataString());
        assertEquals("image/*", intent.getType());
        assertEquals("png bytes", new String(Files.readAllBytes(new File(DIR, "pic.png").toPath())));
        assertEquals("文件加载中...100%", ((ShadowProgressDialog) shadowOf(dialog)).getMessage().toString());
        assertEquals(1, answers.size());
    }

    @Test
    public void eachOtherOutcomeGetsItsIntentOrAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("video"));
        JSONObject options = options("/clip.mp4");
        options.put("title", "clip");
        call(options);
        assertEquals("video/*", started().getType());

        server.enqueue(new MockResponse().setBody("%PDF"));
        options = options("/doc.pdf");
        options.put("title", "report");
        call(options);
        Intent intent = started();
        // With a title, the saved name is the title plus the url's extension: report.pdf, not
        // doc.pdf.
        assertEquals("file:///sdcard/Download/report.pdf", intent.getDataString());
        assertEquals("application/pdf", intent.getType());

        answers.clear();
        server.enqueue(new MockResponse().setBody("?"));
        // An extension the module does not handle gets an answer with code false and the extension
        // as type, instead of an intent.
        call(options("/data.xyz"));
        assertEquals(JSONObject.parseObject("{\"code\":\"false\",\"msg\":\"暂不支持此类型\",\"type\":\"xyz\"}"),
                JSONObject.parseObject(answers.get(1)));

        answers.clear();
        String url = server.url("/gone.pdf").toString();
        // Shutting the server before the call makes the connection fail. That must end in the
        // failure answer and no intent.
        server.shutdown();
        call(options(url));
        assertEquals(JSONObject.parseObject("{\"code\":\"false\",\"msg\":\"文件加载失败\"}"),
                JSONObject.parseObject(answers.get(1)));
        assertNull(started());
    }

    @Test
    @Config(shadows = ShadowQbSdk.class)
    public void documentOpensTheViewerPageWhenX5CanLoad() throws Exception {
        server.enqueue(new MockResponse().setBody("docx"));
        JSONObject options = options("/a/plan.docx");
        options.put("title", "计划");
        options.put("popup", true);
        options.put("deleteFile", true);
        options.put("width", "mini");
        options.put("height", "all");
        // The X5 shadow makes loadX5 true, so a document goes to FileBrowsingActivity through
        // startActivityForResult, with the options copied into extras. The file path joins the
        // title and the url's extension.
        module.testAsyncFunc(options, callback);
        ShadowActivity.IntentForResult forResult = null;
        for (int i = 0; i < 200 && forResult == null; i++) {
            Thread.sleep(25);
            forResult = shadowOf(page).getNextStartedActivityForResult();
        }
        assertEquals("{\"loadX5\":true}", answers.get(0));
        assertEquals(openFile.REQUEST_CODE, forResult.requestCode);
        Intent intent = forResult.intent;
        assertEquals(FileBrowsingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.url("/a/plan.docx").toString(), intent.getStringExtra("httpUrl"));
        assertEquals("计划", intent.getStringExtra("title"));
        assertEquals("/sdcard/Download/计划.docx", intent.getStringExtra("file"));
        assertTrue(intent.getBooleanExtra("popup", false));
        assertTrue(intent.getBooleanExtra("deleteFile", false));
        assertEquals("mini", intent.getStringExtra("viewWidth"));
        assertEquals("all", intent.getStringExtra("viewHeight"));
    }

    @Test
    public void coverFalseOpensTheFileAlreadyThere() throws Exception {
        // An existing file with cover false is opened as it is: the old contents stay, although
        // the server holds new ones.
        Files.write(new File(DIR, "kept.png").toPath(), "old".getBytes());
        server.enqueue(new MockResponse().setBody("new"));
        JSONObject options = options("/kept.png");
        options.put("cover", false);
        call(options);
        assertEquals("file:///sdcard/Download/kept.png", started().getDataString());
        assertEquals("old", new String(Files.readAllBytes(new File(DIR, "kept.png").toPath())));
    }

    private final List<String> events = new ArrayList<>();

    private void download(String path, String title, MockResponse response) throws Exception {
        server.enqueue(response);
        final CountDownLatch done = new CountDownLatch(1);
        // Calls DownloadUtil directly with true as the second argument and the given title. The
        // latch waits up to five seconds for success or failure; progress events are only
        // recorded.
        DownloadUtil.get().download(server.url(path).toString(), true, title, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadFailed() {
                events.add("failed");
                done.countDown();
            }

            @Override
            public void onDownloadSuccess(String fileName) {
                events.add(fileName);
                done.countDown();
            }

            @Override
            public void onDownloading(int progress) {
                events.add(progress + "%");
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void downloadNamesTheFileAndRefusesNamesOutsideTheFolder() throws Exception {
        // Without a title the name comes from Content-Disposition, percent-decoded, with its space
        // kept.
        download("/get?id=7", null, new MockResponse().setBody("abcd")
                .setHeader("Content-Disposition", "attachment; filename=\"%E6%8A%A5%E5%91%8A%201.pdf\""));
        assertEquals("[100%, 报告 1.pdf]", events.toString());
        assertTrue(new File(DIR, "报告 1.pdf").isFile());

        events.clear();
        // A title replaces the base name and keeps the url's extension. When the last segment has
        // no extension, as in get?id=8, the name is just the title.
        download("/x/scan.jpg", "扫描", new MockResponse().setBody("jpg"));
        assertEquals("[100%, 扫描.jpg]", events.toString());

        events.clear();
        download("/get?id=8", "说明", new MockResponse().setBody("txt"));
        assertEquals("[100%, 说明]", events.toString());

        events.clear();
        // A header name starting with ../ would point outside the folder, so the download fails
        // and nothing is written one level up.
        download("/evil", null, new MockResponse().setBody("x")
                .setHeader("Content-Disposition", "attachment; filename=\"../evil.png\""));
        assertEquals("[failed]", events.toString());
        assertFalse(new File("/sdcard/evil.png").exists());
    }

    @Test
    public void serverErrorOrCutOffBodyFailsAndLeavesNoFile() throws Exception {
        download("/missing.png", null, new MockResponse().setResponseCode(404).setBody("not found"));
        assertEquals("[failed]", events.toString());
        assertFalse(new File(DIR, "missing.png").exists());

        events.clear();
        // 8192 x characters with the socket cut mid-body. Some progress events may come first, so
        // only the last event is checked, and no partial file may remain.
        download("/cut.png", null, new MockResponse().setBody(new String(new char[8192]).replace('\0', 'x'))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        assertEquals("failed", events.get(events.size() - 1));
        assertFalse(new File(DIR, "cut.png").exists());
    }

    @Test
    @Config(shadows = ShadowTbsReaderView.class)
    public void getLoadX5AnswersAndHideShowFoldOnlyAnOpenWindow() throws Exception {
        // With no window open, hide and show must do nothing and not throw.
        module.getLoadX5(callback);
        assertEquals("[{\"loadX5\":false}]", answers.toString());
        module.hide();
        module.show();

        // Once a window is shown, hide sets its height to 0 and show restores it to half the
        // screen height, which is what half maps to.
        SmallWindowsView window = new SmallWindowsView(page, "half", "half");
        window.show("/sdcard/Download/x.pdf", "x", false);
        module.hide();
        assertEquals(0, ((WindowManager.LayoutParams) window.getLayoutParams()).height);
        module.show();
        int screenHeight = page.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight / 2, ((WindowManager.LayoutParams) window.getLayoutParams()).height);
    }
}
