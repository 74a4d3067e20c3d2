/*
 * Passes each location result, which may be null, from LocationProvider to the activity after
 * logging it.
 */
package ru.evvadex.enavi;

import android.location.Location;
import android.util.Log;

class LocationResultListener implements LocationProvider.LocationCallback {
  final MainActivity activity;

  LocationResultListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLocation(Location location) {
    Log.d("Econav", "Location result");
    activity.onLocationResult(location);
  }
}
