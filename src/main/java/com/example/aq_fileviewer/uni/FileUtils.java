package com.example.aq_fileviewer.uni;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * ACTION_VIEW intents that hand a local file to another app.
 */
public class FileUtils {

    public static Intent getTextFileIntent(String path) {
        // For a.pdf this gives pdf and the type application/pdf; an extension MimeTypeMap does not
        // know leaves the type null.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        return getViewIntent(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
    }

    public static Intent getImageFileIntent(String path) {
        return getViewIntent(path, "image/*");
    }

    public static Intent getVideoFileIntent(String path) {
        return getViewIntent(path, "video/*");
    }

    private static Intent getViewIntent(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
