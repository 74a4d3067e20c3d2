/*
 * Writes each fix straight into the provider's lastLocation with no filtering. Status and provider
 * on/off callbacks do nothing. The provider field is package-visible so the network subclass reads
 * the same value.
 */
package ru.evvadex.enavi;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the newest GPS fix of the current request in the provider.
 */
class GpsLocationListener implements LocationListener {
  final LocationProvider provider;

  GpsLocationListener(LocationProvider provider) {
    this.provider = provider;
  }

  @Override
  public void onLocationChanged(Location location) {
    provider.lastLocation = location;
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
