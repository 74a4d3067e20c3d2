/*
 * Runs a single location request. start() registers listeners for the enabled GPS and network
 * providers and schedules a LocationTimeoutTask. After the timeout, that task removes both
 * listeners and gives the callback lastLocation, a last known fix when useLastKnown is set, or
 * null, on the timer's thread. The package-visible fields are state shared with that task, so
 * setCallback must come before start().
 */
package ru.evvadex.enavi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

public class LocationProvider {
  private int timeoutSeconds = 30;
  private boolean useGps = true;
  private boolean useNetwork = true;

  /**
   * Read by the timeout task: when no fresh fix arrived, it falls back to the providers' last
   * known locations instead of null.
   */
  boolean useLastKnown = false;

  LocationManager locationManager;
  Location lastLocation; // cache for one location update
  boolean gpsEnabled = false;
  boolean networkEnabled = false;

  LocationListener gpsListener = new GpsLocationListener(this);
  LocationListener networkListener = new NetworkLocationListener(this);

  LocationCallback callback; // callback for result delivery (asynchronously)
  Timer timeoutTimer;

  private Context context;

  public LocationProvider(Context context) {
    this.context = context;
  }

  // Public interface / functions
  public interface LocationCallback {
    public void onLocation(Location location);
  }

  public void setCallback(LocationCallback callback) {
    this.callback = callback;
  }

  /**
   * Start listeners for the next location update.
   *
   * @return true if at least one location provider is enabled
   */
  public boolean start() {
    // Cleared so the timeout task cannot deliver a fix from an earlier request.
    this.lastLocation = null; // reset from previous call
    if (this.locationManager == null) {
      this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    // exceptions will be thrown if provider is not permitted.
    if (this.useGps) {
      // If the check throws, the flag keeps its value from the previous call, false on the first.
      try {
        this.gpsEnabled = this.locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
      } catch (Exception ex) {
      }
    } else {
      this.gpsEnabled = false;
    }
    if (this.useNetwork) {
      try {
        this.networkEnabled = this.locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      } catch (Exception ex) {
      }
    } else {
      this.networkEnabled = false;
    }

    // don't start listeners if no provider is enabled
    if (!this.gpsEnabled && !this.networkEnabled) {
      // No timer is scheduled on this path, so the callback is never called for this request.
      return false;
    }

    if (this.gpsEnabled) {
      this.locationManager.requestLocationUpdates(
              LocationManager.GPS_PROVIDER, 0, 0, this.gpsListener);
    }
    if (this.networkEnabled) {
      this.locationManager.requestLocationUpdates(
              LocationManager.NETWORK_PROVIDER, 0, 0, this.networkListener);
    }
    // The timer must be set before the task is built, because the task's constructor copies
    // provider.timeoutTimer to cancel it later; the default 30 seconds become 30000 ms.
    this.timeoutTimer = new Timer();
    this.timeoutTimer.schedule(new LocationTimeoutTask(this),
            this.timeoutSeconds * 1000);

    return true;
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  public void setUseGps(boolean useGps) {
    this.useGps = useGps;
  }

  public void setUseNetwork(boolean useNetwork) {
    this.useNetwork = useNetwork;
  }

  public void setUseLastKnown(boolean useLastKnown) {
    this.useLastKnown = useLastKnown;
  }
}
