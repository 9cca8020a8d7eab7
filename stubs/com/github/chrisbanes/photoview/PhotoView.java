// Stand-in for the PhotoView library (com.github.chrisbanes.photoview, not served by Maven
// Central): its zoomable image view, here a plain ImageView usable from layout XML.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
