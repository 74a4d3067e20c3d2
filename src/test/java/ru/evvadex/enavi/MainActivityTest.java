/*
 * Runs MainActivity and its helpers under Robolectric. It covers route display, location fixes and
 * the daily track file, the settings dialog, the menu and update interval, real-time mode, control
 * hiding, map dragging, DrawManager scroll clamping, the location timeout and integer preferences.
 * launch, write, idle and ROUTE are shared with the other test classes. setUp resets
 * currentLocation and bearing, which are static on MainActivity and would otherwise carry over
 * between tests, and enables only the GPS provider.
 */
package ru.evvadex.enavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Two route points, 55.75/37.61 and 55.76/37.62, and one waypoint at 55.765/37.625. The bounds
   * therefore run 55.75–55.765 in latitude and 37.61–37.625 in longitude, the ends the scroll test
   * relies on.
   */
  static final String ROUTE = "{\"route\":[{\"latitude\":55.75,\"longitude\":37.61},{\"latitude\":55.76,\"longitude\":37.62}],"
      + "\"waypoints\":[{\"latitude\":55.765,\"longitude\":37.625,\"label\":\"End\"}]}";
  private final Context context = RuntimeEnvironment.getApplication();
  private LocationManager locationManager;

  @Before
  public void setUp() {
    MainActivity.currentLocation = null;
    MainActivity.bearing = -1;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Only GPS is on; one test turns it off, and the timeout test sets networkEnabled directly.
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
  }

  /** Starts the app as its launcher does, with the update check pointed at a closed local port. */
  static MainActivity launch() {
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("UpdateUrl", "http://127.0.0.1:9/update.json").putString("LocationTimeout", "1").commit();
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  static void write(String path, String text) throws IOException {
    // Parent directories are created first, so tests can write into routesDir or tracksDir before
    // they exist.
    new File(path).getParentFile().mkdirs();
    try (FileWriter writer = new FileWriter(path)) {
      writer.write(text);
    }
  }

  static void idle() {
    // Runs the work queued on the main looper.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startShowsTheActiveRouteOrTheNoRouteMessage() throws Exception {
    View message = launch().findViewById(R.id.no_route_loaded_message);
    // With no active route the message shows; once Home.enr exists and is stored as Route, a new
    // launch hides it.
    assertEquals(View.VISIBLE, message.getVisibility());
    write(MainActivity.routesDir + "Home.enr", ROUTE);
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Route", "Home").commit();
    assertEquals(View.GONE, launch().findViewById(R.id.no_route_loaded_message).getVisibility());
  }

  @Test
  public void aFixSetsTheLocationAndIsRecordedInTheTrackOfTheDay() throws Exception {
    MainActivity activity = launch();
    // The update button starts a location request, which the simulated GPS fix then answers.
    activity.updateButton.performClick();
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(55.5);
    fix.setLongitude(37.5);
    fix.setBearing(90);
    shadowOf(locationManager).simulateLocation(fix);
    idle();
    String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    File file = new File(MainActivity.tracksDir, day + ".ent");
    // The test polls for the day's track file up to 50 × 100 ms = 5 s before reading it.
    for (int i = 0; i < 50 && !file.exists(); i++) {
      Thread.sleep(100);
    }
    assertEquals(55.5, MainActivity.currentLocation.latitude, 0);
    assertEquals(37.5, MainActivity.currentLocation.longitude, 0);
    assertEquals(90, MainActivity.bearing, 0);
    // A null result keeps the last location.
    activity.onLocationResult(null);
    assertEquals(55.5, MainActivity.currentLocation.latitude, 0);
    Location noBearing = new Location(LocationManager.NETWORK_PROVIDER);
    noBearing.setLatitude(55.6);
    activity.onLocationResult(noBearing);
    // A fix without a bearing sets bearing to -1.
    assertEquals(-1, MainActivity.bearing, 0);
    JSONObject track = new JSONObject(new String(Files.readAllBytes(file.toPath())));
    JSONArray points = track.getJSONArray("track");
    // The null result was not recorded: the file holds the GPS fix, then the fix without a
    // bearing.
    assertEquals(2, points.length());
    assertEquals(37.5, points.getJSONObject(0).getDouble("longitude"), 0);
    assertEquals(55.6, points.getJSONObject(1).getDouble("latitude"), 0);
  }

  @Test
  public void withoutAProviderTheDialogOpensTheLocationSettings() {
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    MainActivity activity = launch();
    activity.updateButton.performClick();
    // A second tap while the dialog is open shows no second dialog.
    activity.updateButton.performClick();
    assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    // The positive button starts the system location-source settings.
    assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void theMenuOpensRoutesTracksAndTheIntervalListThatReschedules() {
    MainActivity activity = launch();
    activity.menuButton.performClick();
    Intent menuIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
    Menu menu = Robolectric.buildActivity(Menu.class, menuIntent).setup().get();
    android.widget.ListView list = menu.findViewById(R.id.listview);
    // Rows 0 and 1 start Routes and Tracks. Row 2 closes the menu with a result that, once passed
    // back, makes MainActivity show the interval list.
    list.performItemClick(null, 0, 0);
    assertEquals(Routes.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    list.performItemClick(null, 1, 1);
    assertEquals(Tracks.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    list.performItemClick(null, 2, 2);
    assertTrue(menu.isFinishing());
    shadowOf(activity).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
    java.util.Timer before = activity.updateTimer;
    // Entry 4 stores 300 as UpdateInterval and replaces updateTimer with a new one.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
    assertNotSame(before, activity.updateTimer);
    assertEquals(300, PrefUtils.getIntPref(activity.prefs, "UpdateInterval", 0));
  }

  @Test
  public void aLongPressTogglesRealTimeMode() {
    MainActivity activity = launch();
    activity.updateButton.performLongClick();
    assertTrue(activity.modeEnabled);
    activity.updateButton.performLongClick();
    assertFalse(activity.modeEnabled);
    // Turning the mode off shows the off toast.
    assertEquals(context.getString(R.string.real_time_mode_off), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void controlsHideAfterIdleAndComeBackOnTouch() throws Exception {
    MainActivity activity = launch();
    // A last interaction at time 0 looks long past, so the idle check hides the controls once it
    // runs.
    activity.lastInteractionTime = 0;
    // Real time has to pass and the main looper has to be idled before the controls hide.
    Thread.sleep(1500);
    idle();
    assertFalse(activity.controlsVisible);
    assertEquals(View.INVISIBLE, activity.zoomControls.getVisibility());
    long now = SystemClock.uptimeMillis();
    // A touch down on the map shows the controls again.
    activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    assertEquals(View.VISIBLE, activity.updateButton.getVisibility());
  }

  @Test
  public void dragToTheRouteEdgeFadesTheEdgeImageAndZoomButtonsZoom() throws Exception {
    write(MainActivity.routesDir + "Home.enr", ROUTE);
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Route", "Home").commit();
    MainActivity activity = launch();
    long now = SystemClock.uptimeMillis();
    activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    // Moving the finger 290 px to the right drags the map far enough to reach the route's west
    // edge.
    activity.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300, 10, 0));
    // The first finished animation leaves the edge image visible, and the next one fades it out.
    end(activity.westEdgeImage.getAnimation());
    assertEquals(View.VISIBLE, activity.westEdgeImage.getVisibility());
    end(activity.westEdgeImage.getAnimation());
    assertEquals(View.INVISIBLE, activity.westEdgeImage.getVisibility());
    activity.findViewById(R.id.zoom_in).performClick();
    // One zoom-in leaves the draw manager's zoom at 2.
    assertEquals(2, activity.mapView.getDrawManager().getZoom(), 0);
  }

  /** Runs the animation to its end, as drawing frames would. */
  private static void end(android.view.animation.Animation animation) {
    // The first call starts the animation at time 0; the second, at 100,000 ms, lies past its end,
    // so it finishes and its end listener fires.
    animation.getTransformation(0, new android.view.animation.Transformation());
    animation.getTransformation(100000, new android.view.animation.Transformation());
  }

  /** Edges: 1 west, 0 north, 3 east, 2 south; the move stops 100 px inside the bounds. */
  @Test
  public void scrollByReportsEdgesAndClamps() throws Exception {
    write(MainActivity.routesDir + "Home.enr", ROUTE);
    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Route", "Home").commit();
    // The Route preference set just before gives the manager the route whose ends the clamping
    // uses.
    DrawManager manager = new DrawManager(null, context);
    List<Integer> edges = new ArrayList<>();
    manager.setDrawListener(new DrawListener() {
      public void onRouteChanged(boolean hasRoute) {}
      public void onEdgeReached(int edge) { edges.add(edge); }
    });
    manager.setViewSize(1000, 1000);
    manager.centerOn(55.755, 37.615);
    // offset is private and read by reflection; the same PointF is read again after each scroll,
    // so the test sees the manager's current values.
    Field field = DrawManager.class.getDeclaredField("offset");
    field.setAccessible(true);
    android.graphics.PointF offset = (android.graphics.PointF) field.get(manager);
    float x = offset.x;
    // A 10 px scroll inside the bounds moves the offset by 10 and reports no edge.
    manager.scrollBy(10, 0);
    assertEquals(x + 10, offset.x, 0.5);
    assertTrue(edges.isEmpty());
    // The huge scroll is clamped. By the assertion below, longitude 37.61 maps to offset.x +
    // 2,376,100, so offset.x ends near 900 − 2,376,100 = −2,375,200.
    manager.scrollBy(100000, 0);
    // The west end of the route (longitude 37.61) stays 100 px inside the right side of the view.
    assertEquals(1000 - 100, offset.x + (37.61 + 200) * 10000, 1);
    manager.scrollBy(0, 100000);
    manager.scrollBy(-100000, 0);
    // The east end (the waypoint at 37.625) stays 100 px inside the left side, and stays there.
    assertEquals(100, offset.x + (37.625 + 200) * 10000, 1);
    // Scrolling on past the clamp keeps the position but reports edge 3 again.
    manager.scrollBy(-10, 0);
    assertEquals(100, offset.x + (37.625 + 200) * 10000, 1);
    // By the y assertion, latitude 55.75 maps to offset.y + 8,000,000 − 5,115,000, so offset.y
    // settles near 100 − 2,885,000 = −2,884,900.
    manager.scrollBy(0, -100000);
    // The south end (latitude 55.75) stays 100 px below the top of the view.
    assertEquals(100, offset.y + 800 * 10000 - (55.75 + 200) * 20000, 1);
    // The edge order follows the scrolls: west, north, east twice (the clamped −10 still reports),
    // then south; the first 10 px added none.
    assertEquals(List.of(1, 0, 3, 3, 2), edges);
  }

  @Test
  public void theTimeoutDeliversTheProviderFixElseTheNewerLastKnownElseNull() {
    LocationProvider provider = new LocationProvider(context);
    List<Location> delivered = new ArrayList<>();
    provider.setCallback(delivered::add);
    provider.start();
    Location gps = new Location(LocationManager.GPS_PROVIDER);
    gps.setTime(2000);
    Location network = new Location(LocationManager.NETWORK_PROVIDER);
    network.setTime(1000);
    // Only the listeners are fed: the GPS fix with time 2000 arrives first, then the network fix
    // with time 1000.
    provider.gpsListener.onLocationChanged(gps);
    provider.networkListener.onLocationChanged(network);
    new LocationTimeoutTask(provider).run();
    // The timeout hands over the GPS fix, not the later network one.
    assertSame(gps, delivered.get(0));
    provider.lastLocation = null;
    new LocationTimeoutTask(provider).run();
    // With no last location and last-known use off, null is delivered.
    assertNull(delivered.get(1));
    provider.setUseLastKnown(true);
    provider.networkEnabled = true;
    // The last-known fixes are swapped between providers, and the time-2000 fix held by the
    // network provider is delivered, so the newer time wins whatever the provider.
    shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, network);
    shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, gps);
    new LocationTimeoutTask(provider).run();
    assertSame(gps, delivered.get(2));
  }

  @Test
  public void getIntPrefFallsBackOnMissingEmptyOrBadValues() {
    android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.edit().putString("a", "15").putString("b", "").putString("c", "x1").commit();
    assertEquals(15, PrefUtils.getIntPref(prefs, "a", 7));
    // An empty string, a non-number and a missing key all give the default 7; only a parseable
    // string such as 15 is used.
    assertEquals(7, PrefUtils.getIntPref(prefs, "b", 7));
    assertEquals(7, PrefUtils.getIntPref(prefs, "c", 7));
    assertEquals(7, PrefUtils.getIntPref(prefs, "d", 7));
  }
}
