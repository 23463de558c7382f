/*
 * Hosts an X5 TbsReaderView that renders a local file inside this layout. show() only passes this
 * layout to the registered listener, which can then call displayFile with a file. onStopDisplay
 * stops the last reader that displayFile attached.
 */
package com.example.aq_fileviewer.tbsX5;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Shows a local file in place through the X5 reader; show() asks the listener for the file.
 */
public class SuperFileLayout extends FrameLayout {
    private OnGetFilePathListener mOnGetFilePathListener;
    private TbsReaderView mTbsReaderView;

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileLayout mSuperFileView);
    }

    public SuperFileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        mOnGetFilePathListener = listener;
    }

    public void show() {
        if (mOnGetFilePathListener != null) {
            mOnGetFilePathListener.onGetFilePath(this);
        }
    }

    /**
     * @return true when the X5 reader accepts the file's extension and opens it here
     */
    public boolean displayFile(File file) {
        String name = file.getName();
        // The extension is the text after the last dot, lower-cased, so Report.PDF gives pdf. A
        // name with no dot yields the whole name, because lastIndexOf returns -1 and the substring
        // starts at 0.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        TbsReaderView readerView = new TbsReaderView(getContext(), new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
            }
        });
        // A refused extension returns before the new reader is kept or added, so mTbsReaderView
        // still points at any earlier reader.
        if (!readerView.preOpen(ext, false)) {
            return false;
        }
        mTbsReaderView = readerView;
        addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, getContext().getCacheDir().getPath());
        readerView.openFile(bundle);
        return true;
    }

    public void onStopDisplay() {
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
