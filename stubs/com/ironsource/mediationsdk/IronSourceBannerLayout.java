// Stand-in for the IronSource mediation SDK (not served by Maven Central): the banner container
// that IronSource.createBanner hands out. It stays empty; destroyBanner marks it destroyed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    private boolean destroyed;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
