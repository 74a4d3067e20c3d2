// Stand-in for the Appodeal ad SDK (not served by any registry): the banner callbacks interface.
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded();

    void onBannerFailedToLoad();

    void onBannerShown();

    void onBannerClicked();
}
