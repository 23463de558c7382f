/*
 * Shows a file in a floating overlay window added directly to the WindowManager, sized as a
 * fraction of the screen chosen by the keywords "all", "half" or "mini". The constructor inflates
 * the content layout and stores the instance in a static field for the button views. show attaches
 * the window, sets the title and gives the path to SuperFileLayout, whose callback either displays
 * the file in place or opens it with an external app and dismisses. setExpanded, show() and hide
 * use wm and wmParams, so show(String, String, Boolean) must run first; dismiss removes the
 * window, stops display and may delete the file.
 */
package com.example.aq_fileviewer.tbsX5;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.aq_fileviewer.R;
import com.example.aq_fileviewer.uni.FileUtils;

import java.io.File;

/**
 * Floating viewer window added straight to the WindowManager; the most recently constructed
 * instance is the one reachable from getInstance() until it is dismissed.
 */
public class SmallWindowsView extends FrameLayout {
    /**
     * Left at 0 when width is none of the three keywords; for example, "half" on a 1080-pixel-wide
     * screen gives 540.
     */
    private int viewWidth;
    //视图高
    private int viewHeight;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    private int screenWidth;
    //屏幕高
    private int screenHeight;
    //点击位移
    private int mSlop;

    /**
     * Raw screen coordinates of the press, used only to test whether the finger has moved past the
     * slop.
     */
    private float downX;
    private float downY;

    /**
     * Position last applied to the window, so each move shifts it only by the change since the
     * previous move.
     */
    private float lastMoveX;
    private float lastMoveY;

    private long downTime;
    private static SmallWindowsView smallWindowsView;
    /**
     * Set by show and checked by dismiss together with its own argument.
     */
    private Boolean deleteFile = false;
    private Context context;
    private String path;
    private Boolean flag = false;


    public SmallWindowsView(Context context, String width, String height) {

        super(context);
        this.context = context;
        init(width, height);
    }

    private SuperFileLayout mSuperFileView;

    private void init(String width, String height) {

        // Static reference used by the close and fold buttons; a newer instance replaces it and
        // dismiss clears it.
        smallWindowsView = this;
        // Distance in pixels a touch may travel before it counts as a drag.
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        //适应宽度
        if (width.equals("all")) {
            viewWidth = screenWidth;
        } else if (width.equals("half")) {
            viewWidth = screenWidth / 2;
        } else if (width.equals("mini")) {
            viewWidth = screenWidth / 4;
        }
        //适应高度
        if (height.equals("all")) {
            viewHeight = screenHeight;
        } else if (height.equals("half")) {
            viewHeight = screenHeight / 2;
        } else if (height.equals("mini")) {
            viewHeight = screenHeight / 4;
        }

        try {
            // Inflated without attaching and then added with MATCH_PARENT so the content fills the
            // frame; if inflation fails, the frame stays empty and the lookups in show return
            // null.
            LinearLayout liner_view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_file_browsing, this, false);

            addView(liner_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int dp2px(Context context, int dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, so density 3.0 and 45 dp give
        // 135.5, which becomes 135.
        return (int) (getDensity(context) * dipValue + 0.5);
    }

    public float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public void addView() {
    }

    public void show(String filePath, final String title, Boolean deleteFile) {

        this.deleteFile = deleteFile;
        path = filePath;

        try {
            wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // From Android O on, TYPE_PHONE is rejected for overlays, so TYPE_APPLICATION_OVERLAY is
            // used instead.
            int windowType = WindowManager.LayoutParams.TYPE_PHONE;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            // FLAG_NOT_FOCUSABLE keeps key input with the window behind, and FLAG_NOT_TOUCH_MODAL
            // passes touches outside this window's bounds to the windows beneath it.
            wmParams = new WindowManager.LayoutParams(
                    viewWidth, viewHeight, //窗口的宽和高
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            wmParams.gravity = Gravity.NO_GRAVITY;
            // With no gravity the window manager centres the window and x, y are offsets from there.
            wmParams.x = 0;
            wmParams.y = 0;
            wm.addView(this, wmParams);

            final TextView textView = findViewById(R.id.title_id);
            textView.setText(title);
            topLayout = findViewById(R.id.ll_view);
            mSuperFileView = findViewById(R.id.mSuperFileView);

            // The callback uses the filePath argument of this call, not the path field.
            mSuperFileView.setOnGetFilePathListener(new SuperFileLayout.OnGetFilePathListener() {
                @Override
                public void onGetFilePath(SuperFileLayout mSuperFileView) {

                    getFilePathAndShowFile(mSuperFileView, filePath);


                }
            });
            mSuperFileView.show();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private LinearLayout topLayout;

    private void getFilePathAndShowFile(SuperFileLayout mSuperFileView, final String filePath) {

        File file = new File(filePath);

        // 无法在应用内显示时交给外部应用打开
        if (!mSuperFileView.displayFile(file)) {
            // Cleared so that the dismiss below, and any later one, cannot delete a file just
            // handed to another app.
            deleteFile = false;

            Intent intent = FileUtils.getTextFileIntent(filePath);
            context.startActivity(intent);
            dismiss(false);


        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX;
        float currentY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                lastMoveX = downX;
                lastMoveY = downY;
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY();
                // 超出点击位移后才拖动
                if (Math.pow(Math.abs(currentX - downX), 2) + Math.pow(Math.abs(currentY - downY), 2)
                        > Math.pow(mSlop, 2)) {
                    float offsetX = currentX - lastMoveX;
                    float offsetY = currentY - lastMoveY;
                    updateViewPosition(offsetX, offsetY);
                    lastMoveX = currentX;
                    lastMoveY = currentY;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        return false;
    }
    public void openFile(String filePath) {
    }


    private void showRtcVideo() {
        dismiss(true);
    }


    public static SmallWindowsView getInstance() {
        return smallWindowsView;
    }

    /**
     * Only a true deleteAllowed can delete the file, and only when show was called with deleteFile
     * true. Calling it twice is harmless because wm is cleared after removal.
     */
    public void dismiss(Boolean deleteAllowed) {

        try {
            // The static reference is cleared first, so the buttons stop reaching this instance
            // even if removing the view throws.
            smallWindowsView = null;

            // The null check and the reset below make a repeated dismiss skip the removal instead
            // of asking the window manager to remove a view that is no longer attached.
            if (wm != null) {
                wm.removeView(this);
                this.wm = null;
            }
            if (mSuperFileView != null) {
                mSuperFileView.onStopDisplay();
            }


            //将文件删除
            if (deleteFile && deleteAllowed) {
                File file = new File(path);
                file.delete();

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 展开或收起悬浮窗
     */
    public void setExpanded(Boolean expanded) {

        if (expanded) {
            mSuperFileView.setVisibility(View.VISIBLE);
            wmParams.height = viewHeight;

        } else {
            // When folded, only a 45 dp strip stays and the file view is gone, so the window
            // shrinks to its bar.
            wmParams.height = dp2px(getContext(), 45);
            mSuperFileView.setVisibility(View.GONE);
        }
        wm.updateViewLayout(this, wmParams);

    }

    //通知开始显示控件
    public void show() {
        // setExpanded(true) sets the same height again, makes the file view visible and pushes the
        // layout to the window manager.
        wmParams.height = viewHeight;
        setExpanded(true);
    }


    //通知控件消失
    public void hide() {
        // A height of 0 keeps the window attached but takes up no space; show() restores the
        // stored height.
        wmParams.height = 0;
        wm.updateViewLayout(this, wmParams);

    }


    /**
     * 更新控件位置
     *
     * @param offsetX x轴偏移
     * @param offsetY y轴偏移
     */

    private void updateViewPosition(float offsetX, float offsetY) {

        wmParams.gravity = Gravity.NO_GRAVITY;

        // The compound assignment truncates the float sum to int, so x = 100 with an offset of 2.7
        // becomes 102, and the lost fraction is not carried into the next move.
        wmParams.x += offsetX;
        wmParams.y += offsetY;
        // 更新画面位置
        wm.updateViewLayout(this, wmParams);
    }
}
