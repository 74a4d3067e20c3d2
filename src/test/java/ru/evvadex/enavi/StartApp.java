/*
 * Seeds the app's surroundings before launch. It writes the device route as Sample.enr, commits
 * preferences that point updates and analytics at the local server, enables GPS and binds the
 * analytics service. After setup it brings the map surface up by hand, presses the update button,
 * delivers the fix and pumps the main looper for about four seconds. The screenshot combines the
 * view tree with the surface bitmap, which a plain decor draw leaves out, and centres any showing
 * dialog on top.
 */
package ru.evvadex.enavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yandex.metrica.MetricaService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start command (start.sh), not a test: launches MainActivity under Robolectric, playing the
 * device's part: the route and GPS fix of stubs/device.json, the analytics service bound, and a
 * bitmap behind the map surface. Prints the texts on screen and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.BitmapSurfaceView.class)
public class StartApp {

  /** The host's surface: a bitmap that DrawManager draws into. */
  @Implements(SurfaceView.class)
  public static class BitmapSurfaceView extends ShadowSurfaceView {
    /**
     * This is static because Robolectric creates the shadows itself. start() sets it once the map
     * is laid out; it is null until then, so no drawing may lock the canvas earlier.
     */
    static Bitmap bitmap;
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
      @Override
      public Canvas lockCanvas() {
        return new Canvas(bitmap);
      }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
      // Each shadow has one holder, returned on every call, so the callbacks the app registers and
      // the cast in start() see the same object.
      return holder;
    }
  }

  @Test
  public void start() throws Exception {
    // The server can be overridden with -Dserver; the update and analytics URLs below are built
    // from it.
    String server = System.getProperty("server", "http://127.0.0.1:8765");
    JSONObject device = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/device.json")), "UTF-8"));
    Context context = RuntimeEnvironment.getApplication();
    new File(MainActivity.routesDir).mkdirs();
    try (FileWriter writer = new FileWriter(MainActivity.routesDir + "Sample.enr")) {
      writer.write(device.getJSONObject("route").toString());
    }
    // commit() writes synchronously, so the Sample route, the URLs and the timeout are stored
    // before MainActivity is built. LocationTimeout is kept as a string.
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("Route", "Sample")
        .putString("UpdateUrl", server + "/update.json")
        .putString("LocationTimeout", "2")
        .putString("metrica_startup_url", server + "/startup")
        .putString("metrica_report_url", server + "/report")
        .commit();
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // Android creates the analytics service when the app binds it.
    MetricaService service = Robolectric.buildService(MetricaService.class).create().get();
    // Binding the analytics component then yields this service's binder.
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(context, MetricaService.class), service.onBind(null));

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    DrawView map = activity.mapView;
    // The bitmap is sized from the map after setup() has laid it out; createBitmap rejects a zero
    // width or height.
    BitmapSurfaceView.bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
    ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) map.getHolder();
    // The surface lifecycle is played by hand: every registered callback gets surfaceCreated, then
    // surfaceChanged with the map's size.
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    holder.emitSurfaceChanged(0, map.getWidth(), map.getHeight());

    activity.updateButton.performClick();
    JSONObject fix = device.getJSONObject("fix");
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(fix.getDouble("latitude"));
    location.setLongitude(fix.getDouble("longitude"));
    location.setBearing((float) fix.getDouble("bearing"));
    location.setTime(System.currentTimeMillis());
    shadowOf(locationManager).simulateLocation(location);
    // This runs for about four seconds of wall time in 100 ms steps, idling the main looper after
    // each step so that work posted from other threads, and the location update, get handled.
    for (int i = 0; i < 40; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }

    System.out.println("== texts on screen");
    printTexts(activity.getWindow().getDecorView());
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog != null && dialog.isShowing()) {
      printTexts(dialog.getWindow().getDecorView());
    }
    System.out.println("location: " + MainActivity.currentLocation.latitude + ", "
        + MainActivity.currentLocation.longitude + ", bearing " + MainActivity.bearing);

    View decor = activity.getWindow().getDecorView();
    Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(screenshot);
    decor.draw(canvas);
    int[] position = new int[2];
    map.getLocationInWindow(position);
    // Copying under the holder's lock keeps out any drawer that holds the same lock while drawing.
    synchronized (holder) {
      canvas.drawBitmap(BitmapSurfaceView.bitmap, position[0], position[1], null);
    }
    if (dialog != null && dialog.isShowing()) {
      View dialogView = dialog.getWindow().getDecorView();
      // Centres the dialog: a 1080×1920 decor and an 800×400 dialog give an offset of (140, 760).
      canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
      dialogView.draw(canvas);
    }
    File file = new File("target/screenshot.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(file)) {
      screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("== screenshot: " + file);
    activity.finish();
  }

  /**
   * Walks the tree depth-first. A view that is not VISIBLE skips its whole subtree, and only
   * TextViews with text (buttons included) are printed.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println(((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
