/*
 * Downloads a URL with OkHttp into a fixed download directory and reports failure, progress and
 * completion through a listener. download() enqueues the request. The response callback then picks
 * the file name, either from getNameFromUrl or from the caller's title plus the extension that
 * getNameFromUrl stored. It rejects names that resolve outside the directory and streams the body
 * to disk. The static fileName and type fields are written during each response and read when
 * success is reported. Callbacks from the response run on OkHttp's background thread, not on the
 * caller's thread.
 */
package com.example.aq_fileviewer.tbsX5;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtil {
    /**
     * Created lazily by get(), so every caller shares one instance and its OkHttpClient.
     */
    private static DownloadUtil downloadUtil;
    /**
     * The name passed to onDownloadSuccess; getNameFromUrl sets it, and title plus type replaces
     * it when a title is given.
     */
    private static String fileName;
    /**
     * Extension including its dot, e.g. ".pdf" from "report.pdf", or empty when the name has no
     * dot.
     */
    private static String type;
    private static final String TAG = "ssss>>";
    private static String FILE_DIR = "/sdcard/Download/";

    public interface OnDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess(String fileName);

        void onDownloading(int progress);
    }

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
    }

    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * With cover false, a file that already exists under the chosen name is not fetched again. A
     * URL that the request builder rejects throws before anything is enqueued and is reported
     * through onDownloadFailed on the caller's thread.
     */
    public void download(final String url, final boolean cover, final String title, final OnDownloadListener listener) {
        try {
            Request request = new Request.Builder().url(url).build();
            this.okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onDownloadFailed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] buf = new byte[2048];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    File part = null;
                    try {
                        String name = getNameFromUrl(url, response);
                        // A title renames the file but keeps the server name's extension: title
                        // "Q3" with server name "report.pdf" saves "Q3.pdf".
                        if (title != null) {
                            name = title + type;
                            fileName = name;
                        }
                        File file = new File(FILE_DIR, name);
                        // A name such as "../x" resolves outside the directory; the thrown
                        // IOException reaches the catch while part is still null, so no file is
                        // deleted.
                        if (!isInsideDir(new File(FILE_DIR), file)) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        // Without overwrite, an already downloaded file is reported as done
                        if (!cover && isFile(getFilePath(name))) {
                            response.close();
                            listener.onDownloadSuccess(fileName);
                            return;
                        }
                        is = response.body().byteStream();
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        long total = response.body().contentLength();
                        fos = new FileOutputStream(file);
                        part = file;
                        long sum = 0L;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // contentLength is -1 when the size is unknown, so no progress is
                            // sent; otherwise 512 of 2048 bytes gives (int)(0.25 * 100) = 25.
                            if (total > 0) {
                                listener.onDownloading((int) (sum * 1.0f / total * 100.0f));
                            }
                        }
                        fos.flush();
                        // Cleared only after the whole body is written, so the catch below never
                        // deletes a finished file.
                        part = null;
                        listener.onDownloadSuccess(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A file cut off midway is removed, so a later call without cover fetches it again
                        if (part != null) {
                            part.delete();
                        }
                        listener.onDownloadFailed();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onDownloadFailed();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the added
     * trailing separator stops a sibling such as /sdcard/Download2 from matching the prefix
     * /sdcard/Download.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    private String isExistDir(String saveDir) throws IOException {
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!downloadFile.mkdirs()) {
            downloadFile.createNewFile();
        }
        return downloadFile.getAbsolutePath();
    }

    /**
     * For a header like attachment; filename="a%20b.pdf", everything after filename= is
     * URL-decoded and stripped of quotes, giving a b.pdf and type .pdf. Without that header, the
     * text after the URL's last slash is used, so .../files/doc.docx gives doc.docx.
     */
    public static String getNameFromUrl(String url, Response response) throws UnsupportedEncodingException {
        String contentDisposition = response.header("Content-Disposition");
        fileName = contentDisposition;
        if (contentDisposition == null || !contentDisposition.contains("filename=")) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
            type = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
        } else {
            fileName = URLDecoder.decode(fileName.substring(fileName.indexOf("filename=") + 9), "UTF-8");
            fileName = fileName.replaceAll("\"", "");
            try {
                type = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileName;
    }

    /**
     * Plain string join, so FILE_DIR must keep its trailing slash.
     */
    private String getFilePath(String name) {
        File file = new File(FILE_DIR + name);
        return file.getAbsolutePath();
    }

    /**
     * Returns true only for a regular file; directories and missing paths give false.
     */
    public boolean isFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return false;
        }
        return true;
    }
}
