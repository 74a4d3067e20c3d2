/*
 * On a banner click, stores a time three days ahead under the "Advertisiment" preference key,
 * clears the activity's ads flag and hides the banner; the loaded, failed and shown events do
 * nothing.
 */
package ru.evvadex.enavi;

import android.content.SharedPreferences;
import android.view.View;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;

class AdBannerListener implements BannerCallbacks {
	final MainActivity activity;
	final BannerView banner;

	AdBannerListener(MainActivity activity, BannerView banner) {
		this.activity = activity;
		this.banner = banner;
	}

	@Override
	public void onBannerLoaded() {

	}

	@Override
	public void onBannerFailedToLoad() {

	}

	@Override
	public void onBannerShown() {

	}

	@Override
	public void onBannerClicked() {
		SharedPreferences.Editor prefsEditor = activity.prefs.edit();
		// 1000*60*60*24*3 is 259,200,000 ms, which still fits in an int before it is added to the
		// long time.
		prefsEditor.putLong("Advertisiment",  System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 3);
		prefsEditor.commit();
		activity.adsEnabled = false;
		Appodeal.hide(activity, 4);
		banner.setVisibility(View.GONE);
	}
}
