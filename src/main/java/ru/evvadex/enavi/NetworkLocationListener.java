/*
 * The stored fix's provider decides: a GPS fix blocks the update, and anything else, including an
 * older network fix, is replaced. A later GPS fix still overwrites a network one through the
 * parent listener.
 */
package ru.evvadex.enavi;

import android.location.Location;
import android.location.LocationManager;

/**
 * Keeps a network fix unless the current request already has a GPS fix, which is more precise.
 */
class NetworkLocationListener extends GpsLocationListener {

  NetworkLocationListener(LocationProvider provider) {
    super(provider);
  }

  @Override
  public void onLocationChanged(Location location) {
    if (provider.lastLocation == null
            || !LocationManager.GPS_PROVIDER.equals(provider.lastLocation.getProvider())) {
      provider.lastLocation = location;
    }
  }
}
