package com.example.aq_fileviewer.tbsX5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.aq_fileviewer.R;

/**
 * Close button bar for the floating window; it reaches the window through the static
 * SmallWindowsView.getInstance(), so a SmallWindowsView must have been created first or the click
 * throws.
 */
public class GbView extends LinearLayout {

    public GbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gbview, this);
        ImageView imageView=findViewById(R.id.guanbi_id);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true lets dismiss delete the file when show was called with deleteFile
                // set.
                SmallWindowsView.getInstance().dismiss(true);
            }
        });

    }
}
