/*
 * Shows a local document either full-screen inside SuperFileLayout or, when the intent asks for a
 * popup, in a SmallWindowsView floating window, after which this activity finishes. onCreate reads
 * the path, title, size and delete flag from intent extras and chooses the mode. Popup mode first
 * needs the overlay permission and asks for it through a dialog. The deleteFile flag is cleared
 * whenever the file passes to the floating window or to another app, and onDestroy deletes the
 * file only while the flag is still set and no floating window exists.
 */
package com.example.aq_fileviewer.tbsX5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aq_fileviewer.R;

import java.io.File;

public class FileBrowsingActivity extends Activity {
    /**
     * Set at the end of onCreate and read through getInstance(); onDestroy clears it only while it
     * still points at this instance.
     */
    private static FileBrowsingActivity fileBrowsingActivity;
    /**
     * Replaced in onCreate by the "file" extra, so this default is seen only before onCreate runs.
     */
    private String filePath = "/sdcard/Download/doc.doc";
    private String httpUrl = "";
    private boolean deleteFile = false;
    SuperFileLayout mSuperFileView;
    /**
     * Lets the first showTitle call pass without changing the title bar.
     */
    private Boolean titleInitialized = false;
    private LinearLayout titleLayout;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browsing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // Immersive sticky mode hides the navigation bar and lets it reappear only briefly
            // after a swipe from the edge.
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().setAttributes(attrs);
        }

        TextView title1_id = findViewById(R.id.title1_id);
        linearLayout = findViewById(R.id.view);
        mSuperFileView = findViewById(R.id.mSuperFileView);
        LinearLayout ll_view = findViewById(R.id.ll_view);
        UpdwonView ud_view = findViewById(R.id.ud_id);
        titleLayout = findViewById(R.id.title_layout);
        deleteFile = getIntent().getBooleanExtra("deleteFile", false);
        String title = getIntent().getStringExtra("title");
        httpUrl = getIntent().getStringExtra("httpUrl");
        filePath = getIntent().getStringExtra("file");
        boolean popup = getIntent().getBooleanExtra("popup", false);
        String viewWidth = getIntent().getStringExtra("viewWidth");
        String viewHeight = getIntent().getStringExtra("viewHeight");
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        ViewGroup.LayoutParams titleParams = titleLayout.getLayoutParams();
        // Fixed title bar height of 45dp, converted by dp2px to pixels for this screen.
        titleParams.height = dp2px(getApplicationContext(), 45);
        titleLayout.setLayoutParams(titleParams);
        title1_id.setText(title);

        // Popup mode needs the draw-over-apps permission; without it, checkOverlayPermission shows
        // a dialog and this branch opens nothing.
        if (popup) {
            if (checkOverlayPermission()) {
                titleLayout.setVisibility(View.GONE);
                opfile(filePath, title, deleteFile, viewWidth, viewHeight);
            }
        } else {
            // Full-screen mode removes the container padding and hides ll_view and ud_view before
            // showing the file in place.
            linearLayout.setPadding(0, 0, 0, 0);
            ll_view.setVisibility(View.GONE);
            ud_view.setVisibility(View.GONE);
            init();
        }
        fileBrowsingActivity=this;
    }

    /**
     * Rounds to the nearest pixel: 45dp at density 2.75 gives 123.75 + 0.5 = 124.25, which the
     * cast turns into 124.
     */
    public int dp2px(Context context, int dpValue) {
        final float scale = getDensity(context);
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 获得屏幕的密度
     */
    public float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * If creating or showing the window throws, the error is printed, this activity stays open and
     * deleteFile keeps its value.
     */
    public void opfile(String filePath, String title, Boolean deleteFile, String viewWidth, String viewHeight) {
        // Any window that is already open is dismissed before a new one is created.
        if (SmallWindowsView.getInstance() != null) {
            SmallWindowsView.getInstance().dismiss(false);
        }
        try {
            new SmallWindowsView(FileBrowsingActivity.this, viewWidth, viewHeight).show(filePath, title, deleteFile);
            // The window now owns the file and deletes it, if asked, when it is closed
            this.deleteFile = false;
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FileBrowsingActivity getInstance(){
        return fileBrowsingActivity;
    }

    /**
     * Despite its name, show true hides the title bar using title_anim1 and show false reveals it
     * using title_anim. Each does nothing when the bar is already in that state, and the very
     * first call only marks the title as initialized. The height argument is not read.
     */
    public void showTitle(Boolean show, int height) {
        if (!titleInitialized) {
            titleInitialized = true;
            return;
        }
        int visibility = titleLayout.getVisibility();
        if (show) {
            if (visibility == View.GONE) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(FileBrowsingActivity.this, R.anim.title_anim1);
            titleLayout.startAnimation(anim);
            titleLayout.setVisibility(View.GONE);
        } else {
            if (visibility == View.VISIBLE) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(FileBrowsingActivity.this, R.anim.title_anim);
            titleLayout.startAnimation(anim);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Before Android M no check is made and true is returned. From M on, when the permission is
     * missing, the content is hidden and a non-cancellable dialog is shown whose buttons either
     * open the system overlay settings or just finish. False is returned at once, before the user
     * answers.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                linearLayout.setVisibility(View.GONE);
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("需要权限用以展示悬浮窗");
                    builder.setMessage("请允许在应用上方显示");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Registers the path callback before calling show(); the callback hands the layout to
     * getFilePathAndShowFile.
     */
    protected void init() {
        mSuperFileView.setOnGetFilePathListener(new SuperFileLayout.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileLayout mSuperFileView2) {
                getFilePathAndShowFile(mSuperFileView2);
            }
        });
        mSuperFileView.show();
    }

    private void getFilePathAndShowFile(final SuperFileLayout mSuperFileView) {
        // Any path containing "http" anywhere, even a local one, is left undisplayed by this
        // method.
        if (!filePath.contains("http")) {
            boolean result = mSuperFileView.displayFile(new File(filePath));
            if (!result) {
                // Not displayable in place: hand the file to another app and keep it
                deleteFile = false;
                startActivity(com.example.aq_fileviewer.uni.FileUtils.getTextFileIntent(filePath));
                finish();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // A newer instance may already have replaced the static reference, so only this instance's
        // own entry is cleared.
        if (fileBrowsingActivity == this) {
            fileBrowsingActivity = null;
        }
        // While a floating window exists the file belongs to it, so display is not stopped here
        // and the file is not deleted.
        if (mSuperFileView != null && SmallWindowsView.getInstance() == null) {
            mSuperFileView.onStopDisplay();
            if (deleteFile) {
                new File(filePath).delete();
            }
        }
        super.onDestroy();
    }

    /**
     * Closes the screen; the View argument is not used.
     */
    public void back(View v) {
        finish();
    }
}
