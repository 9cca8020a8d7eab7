// Stand-in for the SpinKit library (com.github.ybq.android.spinkit, not served by Maven Central):
// its animated loading view, here a plain indeterminate ProgressBar usable from layout XML.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
