/*
 * Drives the Routes and Tracks list screens under Robolectric against real files in
 * MainActivity.routesDir and tracksDir. Helpers open a screen, tap a row and pick an entry of its
 * item menu, then fill in and confirm the latest dialog. Results are read back from disk. Menu
 * entries are addressed by index: for routes, 0 select, 1 rename, 2 edit, 3 delete; for tracks, 0
 * copy as route, 1 rename, 2 view, 3 export, 4 delete. Import goes through the ExFilePicker
 * activity, and export writes GPX to external storage.
 */
package ru.evvadex.enavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.evvadex.enavi.MainActivityTest.idle;
import static ru.evvadex.enavi.MainActivityTest.write;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;
import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
  /**
   * Two points, 50.1/30.1 and 50.2/30.2, whose values the copy and export tests look for.
   */
  private static final String TRACK = "{\"track\":[{\"latitude\":50.1,\"longitude\":30.1},{\"latitude\":50.2,\"longitude\":30.2}]}";

  private static <T extends Activity> T open(Class<T> screen) {
    // setup() runs create, start and resume, so the list is loaded when this returns.
    return Robolectric.buildActivity(screen).setup().get();
  }

  /** Taps list row `row`, then entry `entry` of the item menu. */
  private static void itemMenu(Activity screen, int row, int entry) {
    ((ListView) screen.findViewById(R.id.listview)).performItemClick(null, row, row);
    // The row tap opens the item menu as the latest AlertDialog, whose entry is clicked by index;
    // idle() then runs the work the choice posts.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    idle();
  }

  private static void confirm(String text) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // null skips the name field, for dialogs such as delete that are confirmed as they stand.
    if (text != null) {
      ((EditText) dialog.findViewById(R.id.name)).setText(text);
    }
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  private static List<String> listed(String dir) {
    // File.list returns null for a missing directory, and List.of then throws, so the directory
    // must exist; since its order is unspecified, the asserts use one-file lists.
    return List.of(new File(dir).list());
  }

  private static String read(File file) throws Exception {
    // Decodes with the platform default charset.
    return new String(Files.readAllBytes(file.toPath()));
  }

  private static View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    // Depth-first: the view itself is checked before its children in order, and the first TextView
    // with exactly that text wins; null if none matches.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void listsShowOnlyTheirFilesWithoutExtensionOrTheEmptyView() throws Exception {
    Routes routes = open(Routes.class);
    // Before any file exists, the list shows its empty view.
    assertEquals(View.VISIBLE, ((ListView) routes.findViewById(R.id.listview)).getEmptyView().getVisibility());
    write(MainActivity.routesDir + "Home.enr", MainActivityTest.ROUTE);
    // notes.txt lacks the .enr extension and is not listed, while Home.enr shows as Home.
    write(MainActivity.routesDir + "notes.txt", "");
    write(MainActivity.tracksDir + "Walk.ent", TRACK);
    routes = open(Routes.class);
    assertEquals(1, routes.adapter.getCount());
    assertEquals("Home", routes.adapter.getItem(0));
    Tracks tracks = open(Tracks.class);
    assertEquals("Walk", tracks.adapter.getItem(0));
    assertEquals(View.GONE, ((ListView) tracks.findViewById(R.id.listview)).getEmptyView().getVisibility());
  }

  @Test
  public void createAndEditOpenTheRouteEditor() throws Exception {
    write(MainActivity.routesDir + "Home.enr", MainActivityTest.ROUTE);
    Routes routes = open(Routes.class);
    // Create starts the editor with no route extra, while edit (entry 2) passes the row's name as
    // the route extra.
    shadowOf(routes).clickMenuItem(R.id.action_create);
    assertEquals(RouteEditor.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
    itemMenu(routes, 0, 2);
    Intent edit = shadowOf(routes).getNextStartedActivity();
    assertEquals(RouteEditor.class.getName(), edit.getComponent().getClassName());
    assertEquals("Home", edit.getStringExtra("route"));
  }

  @Test
  public void importThroughThePickerWritesTheGpxTrackAsARoute() throws Exception {
    // Mounted storage and granted permissions let the picker list the external storage directory.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    File storage = Environment.getExternalStorageDirectory();
    // trip.gpx has two track points, and flat.gpx holds only a waypoint.
    write(storage + "/trip.gpx", "<gpx><trk><trkseg>\n<trkpt lat=\"50.5\" lon=\"30.5\"/>\n<trkpt lat=\"50.6\" lon=\"30.6\"/></trkseg></trk></gpx>");
    write(storage + "/flat.gpx", "<gpx><wpt lat=\"1\" lon=\"2\"/></gpx>");
    Routes routes = open(Routes.class);
    shadowOf(routes).clickMenuItem(R.id.action_import);
    Intent pick = shadowOf(routes).getNextStartedActivityForResult().intent;
    ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, pick).setup().get();
    RecyclerView files = picker.findViewById(ru.bartwell.exfilepicker.R.id.recycler_view);
    // Measuring and laying out the RecyclerView makes it create its row views, which the click
    // loop needs.
    files.measure(0, 0);
    files.layout(0, 0, 480, 800);
    for (int i = 0; i < files.getChildCount(); i++) {
      if (find(files.getChildAt(i), "trip.gpx") != null) {
        // Clicking the row showing trip.gpx selects it, which sets the picker's result.
        files.getChildAt(i).performClick();
      }
    }
    // The picker's result code and intent are handed to Routes as if the picker had returned.
    shadowOf(routes).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    // The saved name keeps the .gpx: trip.gpx becomes trip.gpx.enr, with the track points as route
    // and no waypoints.
    JSONObject imported = new JSONObject(read(new File(MainActivity.routesDir, "trip.gpx.enr")));
    assertEquals(0, imported.getJSONArray("waypoints").length());
    JSONArray route = imported.getJSONArray("route");
    assertEquals(2, route.length());
    assertEquals(30.6, route.getJSONObject(1).getDouble("longitude"), 0);
    RouteEditor editor = Robolectric.buildActivity(RouteEditor.class, new Intent().putExtra("route", "trip.gpx")).setup().get();
    idle();
    // The editor loads the imported file by that name and holds both points.
    assertEquals(2, editor.points.size());
    PreferenceManager.getDefaultSharedPreferences(routes).edit().putString("Route", "trip.gpx").commit();
    // Making it the active route lets the main screen load it, so the no-route message is gone.
    assertEquals(View.GONE, MainActivityTest.launch().findViewById(R.id.no_route_loaded_message).getVisibility());

    Intent flat = new Intent().putExtra(ExFilePicker.EXTRA_RESULT, new ExFilePickerResult(storage + "/", List.of("flat.gpx")));
    // A file with no track points produces no route file.
    shadowOf(routes).receiveResult(pick, Activity.RESULT_OK, flat);
    assertFalse(new File(MainActivity.routesDir, "flat.gpx.enr").exists());
  }

  @Test
  public void selectMakesTheRouteActiveAndClosesTheList() throws Exception {
    write(MainActivity.routesDir + "Home.enr", MainActivityTest.ROUTE);
    Routes routes = open(Routes.class);
    itemMenu(routes, 0, 0);
    assertEquals("Home", PreferenceManager.getDefaultSharedPreferences(routes).getString("Route", ""));
    assertTrue(routes.isFinishing());
  }

  @Test
  public void routesAndTracksAreRenamedAndDeletedThroughTheirDialogs() throws Exception {
    write(MainActivity.routesDir + "Home.enr", MainActivityTest.ROUTE);
    write(MainActivity.tracksDir + "Walk.ent", TRACK);
    Routes routes = open(Routes.class);
    itemMenu(routes, 0, 1);
    // An empty name leaves the file as Home.enr.
    confirm("");
    assertEquals(List.of("Home.enr"), listed(MainActivity.routesDir));
    itemMenu(routes, 0, 1);
    confirm("Work");
    assertEquals(List.of("Work.enr"), listed(MainActivity.routesDir));
    assertEquals("Work", routes.adapter.getItem(0));
    itemMenu(routes, 0, 3);
    // Entry 3 deletes after confirmation, removing both the row and the file.
    confirm(null);
    assertEquals(0, routes.adapter.getCount());
    assertFalse(new File(MainActivity.routesDir, "Work.enr").exists());

    Tracks tracks = open(Tracks.class);
    itemMenu(tracks, 0, 1);
    confirm("Run");
    assertEquals(List.of("Run.ent"), listed(MainActivity.tracksDir));
    // For tracks, delete is entry 4, one after export.
    itemMenu(tracks, 0, 4);
    confirm(null);
    assertEquals(0, tracks.adapter.getCount());
  }

  @Test
  public void copyAsRouteWritesTheTrackPointsAndViewOpensTheViewer() throws Exception {
    write(MainActivity.tracksDir + "Walk.ent", TRACK);
    Tracks tracks = open(Tracks.class);
    // Copy as route writes Walk.enr with the track's points, in order, as route and an empty
    // waypoints array; 50.2 is the second point's latitude.
    itemMenu(tracks, 0, 0);
    JSONObject copied = new JSONObject(read(new File(MainActivity.routesDir, "Walk.enr")));
    assertEquals(0, copied.getJSONArray("waypoints").length());
    JSONArray route = copied.getJSONArray("route");
    assertEquals(2, route.length());
    assertEquals(50.2, route.getJSONObject(1).getDouble("latitude"), 0);
    // View starts TrackViewer with the track name as its extra.
    itemMenu(tracks, 0, 2);
    Intent view = shadowOf(tracks).getNextStartedActivity();
    assertEquals(TrackViewer.class.getName(), view.getComponent().getClassName());
    assertEquals("Walk", view.getStringExtra("track"));
  }

  @Test
  public void exportWritesGpxWithTheTrackPointsAndAnEscapedName() throws Exception {
    write(MainActivity.tracksDir + "A&B.ent", TRACK);
    Tracks tracks = open(Tracks.class);
    // Export writes A&B.gpx to external storage; the name element escapes & as &amp; while the
    // file name keeps it as is.
    itemMenu(tracks, 0, 3);
    String gpx = read(new File(Environment.getExternalStorageDirectory(), "A&B.gpx"));
    assertTrue(gpx.contains("<name>A&amp;B</name>"));
    assertTrue(gpx.contains("<trkpt lat=\"50.1\" lon=\"30.1\">"));
    assertTrue(gpx.contains("<trkpt lat=\"50.2\" lon=\"30.2\">"));
  }
}
