package ru.evvadex.enavi;

import android.location.Location;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs on a Timer thread, so the callback is called off the main thread.
 */
class LocationTimeoutTask extends TimerTask {
  final LocationProvider provider;
  // The timer of the request that scheduled this task; cancelled so its thread ends.
  final Timer timer;

  LocationTimeoutTask(LocationProvider provider) {
    this.provider = provider;
    timer = provider.timeoutTimer;
  }

  @Override
  public void run() {
    timer.cancel();
    // Both listeners are removed even if only one was registered.
    provider.locationManager.removeUpdates(provider.gpsListener);
    provider.locationManager.removeUpdates(provider.networkListener);

    // A fix received during the wait takes precedence over any last known location.
    if (provider.lastLocation != null) {
      provider.callback.onLocation(provider.lastLocation); // deliver the location received from a provider
    } else if (provider.useLastKnown) {
      Location gpsLocation = null;
      Location networkLocation = null;
      if (provider.gpsEnabled)
        gpsLocation = provider.locationManager
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);

      if (provider.networkEnabled)
        networkLocation = provider.locationManager
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      if (gpsLocation != null && networkLocation != null) {
        // choose the newer one
        if (gpsLocation.getTime() > networkLocation.getTime()) {
          provider.callback.onLocation(gpsLocation);
        } else {
          provider.callback.onLocation(networkLocation);
        }
      } else if (gpsLocation != null) {
        provider.callback.onLocation(gpsLocation);
      } else if (networkLocation != null) {
        provider.callback.onLocation(networkLocation);
      } else {
        // last knowns are unavailable, so finally just send null
        provider.callback.onLocation(null);
      }
    } else {
      // useLastKnown = false: send null
      provider.callback.onLocation(null);
    }

  }

}
