/*
 * Downloads a file named by a URL from JavaScript and opens it according to its extension.
 * testAsyncFunc copies the call's options into fields and reports at once whether X5 can load.
 * open then shows a progress dialog and runs DownloadUtil on its own looper thread; on success,
 * openDownloadedFile chooses an image, video or document viewer, or reports an unsupported type.
 * All of these steps share the kept-alive callback, the dialog and the option fields, and Title
 * and FILE_DIR are static, so they outlive a single module instance.
 */
package com.example.aq_fileviewer.uni;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.aq_fileviewer.tbsX5.DownloadUtil;
import com.example.aq_fileviewer.tbsX5.FileBrowsingActivity;
import com.example.aq_fileviewer.tbsX5.SmallWindowsView;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

public class openFile extends WXModule {

  /**
   * startActivityForResult in gotoNativePage sends this code with the FileBrowsingActivity launch.
   */
  public static int REQUEST_CODE = 1000;
  /**
   * Set by testAsyncFunc and invoked with invokeAndKeepAlive, so the same JavaScript callback
   * first gets the loadX5 report and may later get a failure or unsupported-type message.
   */
  private JSCallback callbacks;
  private Boolean loadX5;
  private String Url;
  private String httpUrl;
  /**
   * getFilePath joins this directly to the downloaded name, so the trailing slash is needed:
   * "a.docx" becomes "/sdcard/Download/a.docx".
   */
  private static String FILE_DIR = "/sdcard/Download/";
  /**
   * Static and only filled when still null after a download, so a title from an earlier call or an
   * earlier file name carries over to later calls that pass no title.
   */
  private static String Title;
  private static final String DOT = ".";
  private ProgressDialog progressDialog;
  private boolean cover = true;
  /**
   * Matched case-insensitively against the text after the last dot; openDownloadedFile tests
   * images first, then videos, then this list.
   */
  private static final String[] FORMAT_TBS = { "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt", "pdf", "epub" };
  private static final String[] FORMAT_IMAGE = { "png", "jpg", "jpeg", "gif", "bmp" };
  private static final String[] FORMAT_VIDEO = { "mp4", "avi", "mov", "asf", "navi" };
  private static final String FORMAT_UNKNOWN = "unknown";
  private Boolean deleteFile = false;
  private Boolean popup = false;
  private String viewWidth = "half";
  private String viewHeight = "half";
  private String filePath = "/sdcard/Download/test.docx";

  @JSMethod(uiThread = false)
  public void testAsyncFunc(JSONObject options, JSCallback callback) {
    callbacks = callback;
    QbSdk.setDownloadWithoutWifi(true);
    // Reported before the download starts; openDownloadedFile checks canLoadX5 again when it picks
    // the document viewer.
    loadX5 = QbSdk.canLoadX5(mWXSDKInstance.getContext());
    JSONObject optionsCallback = new JSONObject();

    optionsCallback.put("loadX5", loadX5);
    callbacks.invokeAndKeepAlive(optionsCallback);
    // Without a url, no option is read and open runs with the Url kept from the previous call.
    if (options.get("url") != null) {
      // deleteFile, popup and cover follow each call that passes them, and keep their value otherwise.
      if (options.get("deleteFile") != null) {
        deleteFile = options.getBoolean("deleteFile");
      }
      if (options.get("popup") != null) {
        popup = options.getBoolean("popup");
      }
      if (options.get("cover") != null) {
        if (options.getBoolean("cover")) {
          cover = true;
        } else {
          cover = false;
        }
      }
      // Width, height and title change only for non-empty strings; otherwise the "half" defaults
      // or earlier values stay.
      if (options.getString("width") != null && !options.getString("width").equals("")) {
        viewWidth = (String) options.get("width");
      }
      if (options.getString("height") != null && !options.getString("height").equals("")) {
        viewHeight = (String) options.get("height");
      }
      if (options.getString("title") != null && !options.getString("title").equals("")) {
        Title = (String) options.get("title");
      }
      // Both start as the remote address; openDownloadedFile later points Url at the local copy,
      // while httpUrl keeps the remote one for FileBrowsingActivity.
      Url = (String) options.get("url");
      httpUrl = (String) options.get("url");
    }

    open(Url);
  }

  @JSMethod(uiThread = true)
  public void hide() {
    if (SmallWindowsView.getInstance() != null) {
      SmallWindowsView.getInstance().hide();
    }
  }

  @JSMethod(uiThread = true)
  public void show() {
    if (SmallWindowsView.getInstance() != null) {
      SmallWindowsView.getInstance().show();
    }
  }

  @JSMethod(uiThread = true)
  public void getLoadX5(JSCallback callback) {
    // Unlike testAsyncFunc, this uses a plain invoke, so the callback serves one reply.
    boolean can = QbSdk.canLoadX5(mWXSDKInstance.getContext());
    JSONObject optionsCallback = new JSONObject();
    optionsCallback.put("loadX5", can);
    callback.invoke(optionsCallback);

  }

  public void toIntent() {
    // By the time this runs, Url holds the downloaded file's local path.
    Intent intent = FileUtils.getTextFileIntent(Url);
    mWXSDKInstance.getContext().startActivity(intent);
  }

  public void gotoNativePage() {
    // startActivityForResult needs an Activity; with any other context nothing is launched, and
    // the dialog is already dismissed.
    if ((mWXSDKInstance != null) && (mWXSDKInstance.getContext() instanceof Activity)) {

      Intent intent = new Intent(mWXSDKInstance.getContext(), FileBrowsingActivity.class);
      intent.putExtra("httpUrl", httpUrl);
      intent.putExtra("title", Title);
      intent.putExtra("file", Url);
      intent.putExtra("popup", popup);
      intent.putExtra("deleteFile", deleteFile);
      intent.putExtra("viewWidth", viewWidth);
      intent.putExtra("viewHeight", viewHeight);
      ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);

    }
  }

  public void openLoading(String loading) {
    // Each call creates a new dialog; the field points to the latest one, which the download
    // callbacks update and dismiss.
    progressDialog = new ProgressDialog(mWXSDKInstance.getContext());
    progressDialog.setMessage(loading);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  public void open(String url) {
    // Uses the same text as the prefix of the percentage message in onDownloading.
    openLoading("文件加载中...");
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // The download is started from a new thread that prepares and then blocks in its own Looper
        // until the download succeeds or fails; the listener callbacks run on OkHttp's thread.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        DownloadUtil.get().download(url, cover, Title, new DownloadUtil.OnDownloadListener() {
          @Override
          public void onDownloadSuccess(String fileName) {
            // Quitting lets Looper.loop on the worker thread return, so that thread can finish.
            looper.quit();
            if (Title == null) {
              Title = fileName;
            }
            // For example, "report.pdf" resolves to "/sdcard/Download/report.pdf".
            String path = getFilePath(fileName);
            openDownloadedFile(path);

          }

          @Override
          public void onDownloading(final int progress) {
            // Called from the download thread; the message is set on the thread that owns the
            // dialog created in openLoading, and progress is shown as "…45%".
            progressDialog.getWindow().getDecorView().post(new Runnable() {
              @Override
              public void run() {
                progressDialog.setMessage("文件加载中..." + progress + "%");
              }
            });

          }

          @Override
          public void onDownloadFailed() {
            looper.quit();
            JSONObject optionsCallback = new JSONObject();
            optionsCallback.put("code", "false");
            optionsCallback.put("msg", "文件加载失败");
            callbacks.invokeAndKeepAlive(optionsCallback);
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
          }
        });
        // The worker thread stays here until onDownloadSuccess or onDownloadFailed quits the
        // looper.
        Looper.loop();

      }
    });
    thread.start();
  }

  private String getFilePath(String fileName) {
    File file = new File(FILE_DIR + fileName);
    return file.getAbsolutePath();
  }

  public void openDownloadedFile(String path) {
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    // The policy is built from a fresh builder, so the VM policy installed here has no detections
    // set.
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();

    // A missing path or a directory shows a toast and closes the dialog; no message goes back
    // through the JavaScript callback.
    if (!new File(path).isFile()) {
      Toast.makeText(mWXSDKInstance.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      return;
    }

    // For example, "/sdcard/Download/Report.PDF" gives "PDF", which isTBSSupportFile accepts
    // because it ignores case.
    String strEnd = parseFormat(path);

    if (isImageFile(strEnd)) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      try {
        Intent intent = FileUtils.getImageFileIntent(path);
        mWXSDKInstance.getContext().startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        // Rethrown so the download reports a failed load, as it does for a video no app can open
        throw e;
      }
      return;
    } else if (isVideoFile(strEnd)) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      Intent intent = FileUtils.getVideoFileIntent(path);
      mWXSDKInstance.getContext().startActivity(intent);
      return;
    } else if (isTBSSupportFile(strEnd)) {
      // Pointing Url at the local copy makes both toIntent and the "file" extra in gotoNativePage
      // use the downloaded file.
      Url = path;
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // When X5 can load, the file opens in the in-app FileBrowsingActivity; otherwise it goes to
      // an external app through FileUtils.getTextFileIntent.
      if (QbSdk.canLoadX5(mWXSDKInstance.getContext())) {
        gotoNativePage();
      } else {
        toIntent();
      }
      return;
    } else {
      if (callbacks != null) {
        JSONObject optionsCallback = new JSONObject();
        optionsCallback.put("code", "false");
        optionsCallback.put("msg", "暂不支持此类型");
        // The extension is returned so the caller can see which type was rejected, such as "zip",
        // or "unknown" for a name without a dot.
        optionsCallback.put("type", strEnd);
        callbacks.invokeAndKeepAlive(optionsCallback);
      }

      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      return;
    }
  }

  /**
   * 通过文件名称获取相对应的文件格式
   * 
   * @param path for example, /sdcard/aa.doc
   * @return 文件格式
   */
  private static String parseFormat(String path) {
    // A path with no dot yields FORMAT_UNKNOWN, which no list contains, so openDownloadedFile
    // treats it as unsupported.
    if (!path.contains(DOT)) {
      return FORMAT_UNKNOWN;
    }
    // Only the part after the last dot counts: "archive.tar.gz" gives "gz".
    return path.substring(path.lastIndexOf(DOT) + 1);
  }

  /**
   * 判断是否是TBS支持的文件类型
   *
   * @param format 文件类型
   * @return true 表示是，false 表示不是
   */
  private static boolean isTBSSupportFile(String format) {
    for (String s : FORMAT_TBS) {
      if (s.equalsIgnoreCase(format)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断是否是图片格式的文件类型
   *
   * @param format 文件类型
   * @return true 表示是，false 表示不是
   */
  private static boolean isImageFile(String format) {
    for (String s : FORMAT_IMAGE) {
      if (s.equalsIgnoreCase(format)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断是否是视频格式的文件类型
   *
   * @param format 文件类型
   * @return true 表示是，false 表示不是
   */
  private static boolean isVideoFile(String format) {
    for (String s : FORMAT_VIDEO) {
      if (s.equalsIgnoreCase(format)) {
        return true;
      }
    }
    return false;
  }
}
