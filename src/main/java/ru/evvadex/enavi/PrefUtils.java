/*
 * Reads an integer setting that is stored as a string, falling back to a given default.
 */
package ru.evvadex.enavi;

import android.content.SharedPreferences;
import android.text.TextUtils;

public class PrefUtils {

	public static int getIntPref(SharedPreferences prefs, String key, int def) {
		String pref = prefs.getString(key, "");
		if(!TextUtils.isEmpty(pref)) {
			try {
				// "42" returns 42, while text such as "abc" throws, is logged, and leaves def as
				// the result.
				def = Integer.valueOf(pref);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return def;
	}

}
