// Stand-in for the Appodeal ad SDK (not served by any registry). It shows no real ads and uses no
// network: show and hide set the visibility of the placeholder BannerView and report to the
// banner callbacks.
package com.appodeal.ads;

import android.app.Activity;
import android.view.View;

public class Appodeal {
    static BannerCallbacks bannerCallbacks;
    private static int bannerViewId;

    public static void setBannerViewId(int id) {
        bannerViewId = id;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        View banner = activity.findViewById(bannerViewId);
        if (banner == null) {
            return false;
        }
        banner.setVisibility(View.VISIBLE);
        // adTypes is ignored and both callbacks fire at once, whereas the real SDK loads the ad
        // asynchronously first.
        if (bannerCallbacks != null) {
            bannerCallbacks.onBannerLoaded();
            bannerCallbacks.onBannerShown();
        }
        return true;
    }

    public static void hide(Activity activity, int adTypes) {
        View banner = activity.findViewById(bannerViewId);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }
}
