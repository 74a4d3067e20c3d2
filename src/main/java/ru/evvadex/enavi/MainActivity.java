/*
 * onCreate wires the map, buttons, timers and ads and starts an update check. onResume installs a
 * fresh DrawManager and binds the analytics service; onPause stops drawing and schedules the
 * unbind. Timers run UpdateTimerTask every UpdateInterval seconds and, in real-time mode,
 * RefreshTask every REFRESH_SECONDS. Each fix replaces the shared currentLocation and bearing and
 * is appended to the day's track file.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.yandex.metrica.impl.MetricaServiceConnector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: the route map with the current location, the controls and the track recording.
 */
public class MainActivity extends AppCompatActivity {
  /**
   * Folders of the saved routes (.enr) and recorded tracks (.ent), ending with a separator; set by
   * NavigatorApplication.
   */
  static String routesDir;
  static String tracksDir;
  /**
   * The last fix, null until there is one, and its bearing in degrees, -1 when it has none.
   */
  static GeoPoint currentLocation;
  static float bearing = -1;

  /**
   * Both in seconds. HIDE_CONTROLS_SECONDS goes to HideControlsTimerTask, and REFRESH_SECONDS
   * times 1000 gives the 5000 ms real-time period.
   */
  static final int HIDE_CONTROLS_SECONDS = 5;
  static final int REFRESH_SECONDS = 5;

  SharedPreferences prefs;
  boolean adsEnabled;
  /**
   * Wall-clock milliseconds, set at start and by registerInteraction.
   */
  long lastInteractionTime;
  /**
   * Tracks whether the update, menu and zoom controls are shown; registerInteraction sets it when
   * it shows them.
   */
  boolean controlsVisible = true;
  /**
   * True from enableMode until disableMode, while the refresh timer runs.
   */
  boolean modeEnabled = false;
  View updateButton;
  View menuButton;
  View zoomControls;
  ImageView northEdgeImage;
  ImageView westEdgeImage;
  ImageView southEdgeImage;
  ImageView eastEdgeImage;
  Animation fadeInAnimation;
  Animation fadeOutAnimation;
  DrawView mapView;
  LocationProvider locationProvider;
  /**
   * Replaced rather than reused by scheduleUpdates, since a cancelled Timer cannot schedule again.
   */
  Timer updateTimer;
  /**
   * Null until enableMode first runs.
   */
  private Timer refreshTimer;
  private Timer hideControlsTimer;
  private MetricaServiceConnector metricaConnector;
  /**
   * The last location-settings dialog, kept so update does not stack a second one while it shows.
   */
  private AlertDialog locationDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    mapView = findViewById(R.id.map_view);
    // DrawView's onSingleTapConfirmed calls performClick, which reaches this click listener.
    mapView.setOnClickListener(new DrawClickListener(this));
    mapView.setOnTouchListener(new InteractionTouchListener(this));
    northEdgeImage = findViewById(R.id.first_image);
    westEdgeImage = findViewById(R.id.second_image);
    southEdgeImage = findViewById(R.id.third_image);
    eastEdgeImage = findViewById(R.id.fourth_image);
    updateButton = findViewById(R.id.update_button);
    menuButton = findViewById(R.id.menu_button);
    zoomControls = findViewById(R.id.zoom_controls);
    updateButton.setOnClickListener(new UpdateButtonClickListener(this));
    updateButton.setOnLongClickListener(new ModeLongClickListener(this));
    menuButton.setOnClickListener(new MenuButtonClickListener(this));
    findViewById(R.id.zoom_in).setOnClickListener(view -> {
      mapView.getDrawManager().zoomIn();
      registerInteraction();
    });
    findViewById(R.id.zoom_out).setOnClickListener(view -> {
      mapView.getDrawManager().zoomOut();
      registerInteraction();
    });

    locationProvider = new LocationProvider(this);
    locationProvider.setCallback(new LocationResultListener(this));
    // setUpdateInterval stores UpdateInterval as a string, so it is read back through
    // PrefUtils.getIntPref rather than getInt.
    locationProvider.setTimeoutSeconds(PrefUtils.getIntPref(prefs, "LocationTimeout", 30));
    locationProvider.setUseLastKnown(true);
    // The first scheduled request comes only after one full interval, since delay equals period.
    scheduleUpdates(PrefUtils.getIntPref(prefs, "UpdateInterval", 60));

    lastInteractionTime = System.currentTimeMillis();
    hideControlsTimer = new Timer();
    // First run after 1000 ms, then every 1000 ms until onDestroy cancels it.
    hideControlsTimer.schedule(new HideControlsTimerTask(this, HIDE_CONTROLS_SECONDS), 1000, 1000);

    // Ads stay off until the time stored by a banner click has passed.
    adsEnabled = prefs.getLong("Advertisiment", 0) < System.currentTimeMillis();
    // With nothing stored, the default 0 is below any current time, so ads are on.
    if (adsEnabled) {
      Appodeal.setBannerViewId(R.id.banner);
      Appodeal.setBannerCallbacks(new AdBannerListener(this, findViewById(R.id.banner)));
      // 4 is the banner ad type.
      Appodeal.show(this, 4);
    }

    // OkHttp's enqueue runs the call off the UI thread; UpdateCheckCallback receives the installed
    // versionCode with the response.
    checkForUpdate();
  }

  private void checkForUpdate() {
    try {
      int build = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      // The UpdateUrl setting can replace the default address; build 42, for example, adds
      // currentBuild=42 to its query.
      HttpUrl url = HttpUrl.get(prefs.getString("UpdateUrl", "https://navigator.example/update.json"))
              .newBuilder().addQueryParameter("currentBuild", String.valueOf(build)).build();
      new OkHttpClient().newCall(new Request.Builder().url(url).build())
              .enqueue(new UpdateCheckCallback(this, build));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new DrawManager reads the "Route" preference, so a route selected or saved meanwhile shows.
    DrawManager drawManager = new DrawManager(mapView.getHolder(), this);
    drawManager.setDrawListener(new MainDrawListener(this));
    // Stops the previous thread and starts this one once the surface exists.
    mapView.setDrawManager(drawManager);
    // A new connector on every resume, paired with the scheduleUnbind in onPause.
    metricaConnector = new MetricaServiceConnector(this, new Handler(Looper.getMainLooper()));
    metricaConnector.bind();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the drawing thread while the screen is hidden; onResume replaces it with a new one.
    mapView.stopDrawing();
    metricaConnector.scheduleUnbind();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // onCreate always sets updateTimer, while refreshTimer exists only after real-time mode was
    // first enabled.
    updateTimer.cancel();
    hideControlsTimer.cancel();
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Menu returns RESULT_OK when the update interval was picked.
    if (requestCode == 0 && resultCode == RESULT_OK) {
      // IntervalDialogListener receives the picked row's position in update_intervals.
      new AlertDialog.Builder(this)
              .setItems(R.array.update_intervals, new IntervalDialogListener(this))
              .show();
    }
  }

  /**
   * Requests a location; offers the location settings when no provider is enabled, unless that
   * offer is still showing.
   */
  void update() {
    // start() runs on every call, even while an old dialog shows; only building a new dialog is
    // skipped.
    if (!locationProvider.start() && (locationDialog == null || !locationDialog.isShowing())) {
      locationDialog = new AlertDialog.Builder(this)
              .setTitle(R.string.app_name)
              .setMessage(R.string.location_disabled)
              .setPositiveButton(android.R.string.ok, new DialogConfirmListener(this))
              .setNegativeButton(android.R.string.cancel, null)
              .show();
    }
  }

  void onDialogConfirmed() {
    // Opens the system location source settings so the user can enable a provider.
    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
  }

  /**
   * Called on the location provider's timer thread; null means no fix and changes nothing.
   */
  void onLocationResult(Location location) {
    if (location == null) {
      return;
    }
    GeoPoint point = new GeoPoint();
    point.latitude = location.getLatitude();
    point.longitude = location.getLongitude();
    currentLocation = point;
    // A fix without bearing sets -1 rather than keeping the old bearing, so a stale heading never
    // outlives its fix.
    bearing = location.hasBearing() ? location.getBearing() : -1;
    DrawManager drawManager = mapView.getDrawManager();
    // Null until onResume first installs a manager; the fix is still stored and recorded.
    if (drawManager != null) {
      drawManager.updateFollow();
    }
    // Runs on this same background thread, so the file work stays off the UI thread.
    recordTrack(point);
  }

  /**
   * Appends the point to the track of the day, tracksDir/yyyy-MM-dd.ent.
   */
  private synchronized void recordTrack(GeoPoint point) {
    // Locale.US keeps the digits ASCII whatever the device language, and a new file starts each
    // local day.
    File track = new File(tracksDir, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".ent");
    try {
      // The whole file is read and rewritten with one point added, so each fix costs time in
      // proportion to the day's track.
      StringBuilder data = new StringBuilder();
      if (track.exists()) {
        BufferedReader reader = new BufferedReader(new FileReader(track));
        String line;
        // readLine drops line breaks, which is harmless here because toString writes the JSON
        // without any.
        while ((line = reader.readLine()) != null) {
          data.append(line);
        }
        reader.close();
      }
      JSONObject main = data.length() > 0 ? new JSONObject(data.toString()) : new JSONObject().put("version", 1.0);
      JSONArray points = main.optJSONArray("track");
      // A new or empty file starts with version 1.0 and gets its track array here, so the day's
      // first write holds a one-point track.
      if (points == null) {
        points = new JSONArray();
        main.put("track", points);
      }
      points.put(new JSONObject().put("latitude", point.latitude).put("longitude", point.longitude));
      // Creates the folder before the first write, since FileWriter fails when it is missing.
      new File(tracksDir).mkdirs();
      BufferedWriter writer = new BufferedWriter(new FileWriter(track));
      writer.write(main.toString());
      writer.close();
    } catch (IOException | JSONException e) {
      e.printStackTrace();
    }
  }

  void registerInteraction() {
    lastInteractionTime = System.currentTimeMillis();
    // Touches views only when the controls change from hidden to shown; as with all views, this
    // must run on the UI thread.
    if (!controlsVisible) {
      updateButton.setVisibility(View.VISIBLE);
      menuButton.setVisibility(View.VISIBLE);
      zoomControls.setVisibility(View.VISIBLE);
      controlsVisible = true;
    }
  }

  void onCenteredOnLocation() {
    registerInteraction();
  }

  /**
   * Real-time mode requests the location every REFRESH_SECONDS.
   */
  void enableMode() {
    modeEnabled = true;
    refreshTimer = new Timer();
    // First run immediately (delay 0), then every 5000 ms.
    refreshTimer.schedule(new RefreshTask(this), 0, REFRESH_SECONDS * 1000);
  }

  void disableMode() {
    modeEnabled = false;
    refreshTimer.cancel();
    // The toast goes through runOnUiThread, so this may be called from any thread.
    runOnUiThread(new RealTimeOffToastTask(this));
  }

  /**
   * Called on the refresh timer's thread.
   */
  void refresh() {
    // Posts update to the UI thread because it may build a dialog.
    runOnUiThread(this::update);
  }

  void setUpdateInterval(int seconds) {
    // Stored as a string to match how onCreate reads UpdateInterval back; the new timer again
    // waits one full interval first.
    prefs.edit().putString("UpdateInterval", String.valueOf(seconds)).commit();
    scheduleUpdates(seconds);
  }

  private void scheduleUpdates(int seconds) {
    if (updateTimer != null) {
      updateTimer.cancel();
    }
    updateTimer = new Timer();
    // Both in milliseconds. The 1000L keeps the multiply in long, so 60 gives 60000 and large
    // settings do not overflow int.
    updateTimer.schedule(new UpdateTimerTask(this), seconds * 1000L, seconds * 1000L);
  }

  /**
   * Listens to an edge image's fade-in, which shows it and starts the fade-out, and to the
   * fade-out, which hides it.
   */
  class EdgeFadeListener implements Animation.AnimationListener {
    private final boolean fadeIn;
    private final ImageView imageView;

    EdgeFadeListener(boolean fadeIn, ImageView imageView) {
      this.fadeIn = fadeIn;
      this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      if (fadeIn) {
        // Shown before the fade-out starts, and hidden at its end with INVISIBLE, which keeps the
        // image's layout space.
        imageView.setVisibility(View.VISIBLE);
        imageView.startAnimation(fadeOutAnimation);
      } else {
        imageView.setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }
}
