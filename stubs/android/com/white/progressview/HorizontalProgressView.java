package com.white.progressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Stand-in for the progressview library's bar (not served): Android's horizontal ProgressBar. */
public class HorizontalProgressView extends ProgressBar {
    public HorizontalProgressView(Context context, AttributeSet attrs) {
        // Only ProgressBar's own attributes take effect here; the library's custom view attributes
        // in attrs are not read by this stub.
        super(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal);
    }
}
