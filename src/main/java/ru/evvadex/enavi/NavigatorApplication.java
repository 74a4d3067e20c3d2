/*
 * Both folders lie under Econav in the external storage root, each ending with a slash so file
 * names can be appended directly.
 */
package ru.evvadex.enavi;

import android.app.Application;
import android.os.Environment;

/**
 * Sets the folders every screen reads before the first screen opens.
 */
public class NavigatorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		String root = Environment.getExternalStorageDirectory().getPath() + "/Econav/";
		MainActivity.routesDir = root + "routes/";
		MainActivity.tracksDir = root + "tracks/";
	}
}
