package com.example.aq_fileviewer.tbsX5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.aq_fileviewer.R;

/**
 * Fold/unfold toggle for the floating window; the arrow rotation tracks the state passed to
 * setExpanded.
 */
public class UpdwonView extends LinearLayout {
    /**
     * Starts true to match the window opening at full height.
     */
    private boolean expanded =true;
    public UpdwonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.updwon, this);
        final ImageView imageView = findViewById(R.id.updwon);
        LinearLayout linearLayout=findViewById(R.id.updwon_view);

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The state is flipped before the call, so the first click folds the window.
                if(expanded){
                    imageView.setRotation(0);
                    expanded=false;
                }else {
                    imageView.setRotation(180);
                    expanded=true;
                }
                SmallWindowsView.getInstance().setExpanded(expanded);

            }
        });

    }

}
