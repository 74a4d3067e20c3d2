/*
 * Checks the ad banner against the stored ad-free time. A tap hides the banner, clears adsEnabled
 * and stores a time three days ahead under Advertisiment, and a new launch reads that time back. A
 * stored time already past shows the banner again.
 */
package ru.evvadex.enavi;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

  @Test
  public void aBannerTapMakesTheAppAdFreeForThreeDays() {
    MainActivity activity = MainActivityTest.launch();
    View banner = activity.findViewById(R.id.banner);
    assertTrue(activity.adsEnabled);
    assertEquals(View.VISIBLE, banner.getVisibility());
    long before = System.currentTimeMillis();
    banner.performClick();
    assertFalse(activity.adsEnabled);
    assertEquals(View.GONE, banner.getVisibility());
    long until = prefs.getLong("Advertisiment", 0);
    // 259,200,000 ms is 3 × 86,400,000, three days; the stored time must lie between the clock
    // before the tap and the clock after it, each plus that span.
    assertTrue(until >= before + 259200000L && until <= System.currentTimeMillis() + 259200000L);
    // Relaunching proves the ad-free state comes from the stored preference and not from the old
    // activity.
    activity = MainActivityTest.launch();
    assertFalse(activity.adsEnabled);
    assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
  }

  @Test
  public void aPastAdFreeTimeShowsTheBanner() {
    // A time one second in the past counts as expired.
    prefs.edit().putLong("Advertisiment", System.currentTimeMillis() - 1000).commit();
    MainActivity activity = MainActivityTest.launch();
    assertTrue(activity.adsEnabled);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
  }
}
