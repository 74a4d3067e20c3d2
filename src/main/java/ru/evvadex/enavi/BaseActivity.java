/*
 * Returns true for the home item so nothing else handles it; every other item goes to AppCompat's
 * default handling.
 */
package ru.evvadex.enavi;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's secondary screens: the AppCompat action bar, whose home/up item closes the
 * screen.
 */
public class BaseActivity extends AppCompatActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
