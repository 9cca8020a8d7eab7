// Stand-in for the IronSource mediation SDK (not served by Maven Central): the banner size passed
// to IronSource.createBanner; only the standard BANNER size is used.
package com.ironsource.mediationsdk;

public final class ISBannerSize {

    public static final ISBannerSize BANNER = new ISBannerSize();

    private ISBannerSize() {
    }
}
