package ru.evvadex.enavi;

import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on a Timer thread, so the callback is called off the main thread.
 */
class LocationTimeoutTask extends TimerTask {
  final LocationProvider act;
  // The timer of the request that scheduled this task; cancelled so its thread ends.
  final Timer timer;

  LocationTimeoutTask(LocationProvider provider) {
    act = provider;
    timer = provider.timeoutTimer;
  }

  @Override
  public void run() {
    timer.cancel();
    // Both listeners are removed even if only one was registered.
    act.locationManager.removeUpdates(act.gpsListener);
    act.locationManager.removeUpdates(act.networkListener);

    // A fix received during the wait takes precedence over any last known location.
    if (act.lastLocation != null) {
      act.callback.onLocation(act.lastLocation); // deliver the location received from a provider
    } else if (act.useLastKnown) {
      Location gpsLocation = null;
      Location networkLocation = null;
      if (act.gpsEnabled)
        gpsLocation = act.locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

      if (act.networkEnabled)
        networkLocation = act.locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      if (gpsLocation != null && networkLocation != null) {
        // choose the newer one
        if (gpsLocation.getTime() > networkLocation.getTime()) {
          act.callback.onLocation(gpsLocation);
        } else {
          act.callback.onLocation(networkLocation);
        }
      } else if (gpsLocation != null) {
        act.callback.onLocation(gpsLocation);
      } else if (networkLocation != null) {
        act.callback.onLocation(networkLocation);
      } else {
        // last knowns are unavailable, so finally just send null
        act.callback.onLocation(null);
      }
    } else {
      // useLastKnown = false: send null
      act.callback.onLocation(null);
    }

  }

}
