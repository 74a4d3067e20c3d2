/*
 * Robolectric tests of the route editor and the track viewer, run over the map stubs. Each test
 * writes route or track files, starts the activity, and then drives it with synthetic touches and
 * with clicks in dialogs and menus. The assertions compare the editor's points and waypoints with
 * what the stub map shows (marks, lines and centre), so model and drawing must stay in step.
 */
package ru.evvadex.enavi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.evvadex.enavi.MainActivityTest.idle;
import static ru.evvadex.enavi.MainActivityTest.write;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.yandex.mapkit.mapview.MapView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.map.PlainMapView;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

  /**
   * With a route, this writes Home.enr and asks for "Home". With null, the intent carries no route
   * extra, so the editor starts empty. The file must exist before setup(), which creates the
   * editor.
   */
  private RouteEditor openEditor(String route) throws Exception {
    Intent intent = new Intent().putExtra("route", "Home");
    if (route != null) {
      write(MainActivity.routesDir + "Home.enr", route);
    } else {
      intent = new Intent();
    }
    RouteEditor editor = Robolectric.buildActivity(RouteEditor.class, intent).setup().get();
    idle();
    return editor;
  }

  private static PlainMapView map(android.app.Activity activity) {
    return (PlainMapView) activity.findViewById(R.id.google_map);
  }

  /** A touch on the map's view at (x, y); a move to (toX, toY) before lifting makes it a drag. */
  private static void touch(PlainMapView view, float x, float y, float toX, float toY, long duration) {
    // All three events share the down time. The move comes at half the duration and the lift at
    // the full one. Equal start and end points over 50 ms make a tap, a 100 ms move makes a drag,
    // and 1000 ms in place makes the long press the tests expect.
    long down = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration / 2, MotionEvent.ACTION_MOVE, toX, toY, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(down, down + duration, MotionEvent.ACTION_UP, toX, toY, 0));
    idle();
  }

  private static void tapMark(PlainMapView view, PlainMapView.Mark mark) {
    touch(view, view.toX(mark.longitude), view.toY(mark.latitude), view.toX(mark.longitude), view.toY(mark.latitude), 50);
  }

  private static void enterAndConfirm(String text) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // A dialog inflated from a layout holds the field as R.id.name. A dialog given a bare EditText
    // through setView has no such id, so the shadow's set view is used instead.
    EditText input = dialog.findViewById(R.id.name) != null ? dialog.findViewById(R.id.name) : (EditText) shadowOf(dialog).getView();
    input.setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
  }

  @Test
  public void aSavedRouteLoadsAsMarkersAndALineCentredOnItsFirstNode() throws Exception {
    // ROUTE has two nodes and one waypoint, so the map shows three marks (one per node plus the
    // waypoint's) and a single two-point line, centred exactly on the first node.
    RouteEditor editor = openEditor(MainActivityTest.ROUTE);
    PlainMapView map = map(editor);
    assertEquals(2, editor.points.size());
    assertEquals("End", editor.waypoints.get(0).label);
    assertEquals(3, map.marks.size());
    assertEquals(2, map.lines.get(0).points.length);
    assertEquals(55.75, map.centerLatitude, 0);
    assertEquals(37.61, map.centerLongitude, 0);
  }

  @Test
  public void tapsAddNodesAndLongTapsAddLabelledWaypoints() throws Exception {
    RouteEditor editor = openEditor(null);
    PlainMapView map = map(editor);
    // Two taps 50 pixels apart on one row add two nodes. Their longitudes must differ by exactly
    // 50 × DEGREES_PER_PIXEL.
    touch(map, 100, 100, 100, 100, 50);
    touch(map, 150, 100, 150, 100, 50);
    assertEquals(2, editor.points.size());
    assertEquals(1, map.lines.size());
    assertEquals(2, map.lines.get(0).points.length);
    assertEquals(editor.points.get(1).longitude - editor.points.get(0).longitude, 50 * PlainMapView.DEGREES_PER_PIXEL, 1e-9);
    // A 1000 ms hold is a long press: it asks for a label and adds the waypoint "Camp" without
    // adding a node.
    touch(map, 200, 200, 200, 200, 1000);
    enterAndConfirm("Camp");
    assertEquals("Camp", editor.waypoints.get(0).label);
    assertEquals(2, editor.points.size());
  }

  @Test
  public void theNodeMenuInsertsAndDeletesAndADragMovesTheLine() throws Exception {
    RouteEditor editor = openEditor(MainActivityTest.ROUTE);
    PlainMapView map = map(editor);
    // On the second node's marker, item 0 inserts a node at index 1 with longitude 37.6205, and
    // the line grows to three points.
    tapMark(map, map.marks.get(1));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals(3, editor.points.size());
    assertEquals(37.6205, editor.points.get(1).longitude, 1e-9);
    assertEquals(3, map.lines.get(0).points.length);
    // On the first node's marker, item 1 deletes that node, so the inserted node becomes first.
    tapMark(map, map.marks.get(0));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(2, editor.points.size());
    assertEquals(37.6205, editor.points.get(0).longitude, 1e-9);
    // After the redraw, the last mark belongs to the first node: dragging it 100 pixels right
    // moves the line's first point by 100 × DEGREES_PER_PIXEL.
    PlainMapView.Mark node = map.marks.get(map.marks.size() - 1);
    float x = map.toX(node.longitude);
    float y = map.toY(node.latitude);
    touch(map, x, y, x + 100, y, 100);
    assertEquals(37.6205 + 100 * PlainMapView.DEGREES_PER_PIXEL, map.lines.get(0).points[0][1], 1e-9);
  }

  @Test
  public void theWaypointMenuRenamesAndDeletes() throws Exception {
    RouteEditor editor = openEditor(MainActivityTest.ROUTE);
    PlainMapView map = map(editor);
    // The waypoint's mark follows the two node marks at index 2. Item 0 renames it and item 1
    // deletes it, leaving only the node marks.
    tapMark(map, map.marks.get(2));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    enterAndConfirm("Finish");
    assertEquals(3, map.marks.size());
    assertEquals("Finish", map.marks.get(2).label);
    tapMark(map, map.marks.get(2));
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    assertEquals(2, map.marks.size());
    assertTrue(editor.waypoints.isEmpty());
  }

  @Test
  public void theMapTypeDialogSwitchesMapsAndTheMarkersFollow() throws Exception {
    RouteEditor editor = openEditor(MainActivityTest.ROUTE);
    // Item 2 switches to the Yandex map. The Google view is hidden and emptied, the Yandex view
    // redraws all three marks, and a tap there still adds a node.
    shadowOf(editor).clickMenuItem(R.id.action_map_type);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    MapView yandex = editor.findViewById(R.id.yandex_map);
    assertEquals(View.VISIBLE, yandex.getVisibility());
    assertEquals(View.GONE, map(editor).getVisibility());
    assertEquals(3, yandex.marks.size());
    assertEquals(0, map(editor).marks.size());
    touch(yandex, 300, 400, 300, 400, 50);
    assertEquals(3, editor.points.size());
    assertEquals(2, yandex.lines.get(0).points.length - 1);
  }

  @Test
  public void saveWritesTheRouteSetsItActiveAndCloses() throws Exception {
    RouteEditor editor = openEditor(MainActivityTest.ROUTE);
    // An empty name is refused with the cannot-save toast, and the editor stays open. "Trip"
    // writes Trip.enr (version, route nodes, waypoints), stores Trip under the Route preference
    // and finishes.
    shadowOf(editor).clickMenuItem(R.id.action_save);
    enterAndConfirm("");
    assertEquals(editor.getString(R.string.cannot_save_file), ShadowToast.getTextOfLatestToast());
    assertFalse(editor.isFinishing());
    shadowOf(editor).clickMenuItem(R.id.action_save);
    enterAndConfirm("Trip");
    assertTrue(editor.isFinishing());
    JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(MainActivity.routesDir, "Trip.enr").toPath())));
    assertEquals(1.0, saved.getDouble("version"), 0);
    assertEquals(55.76, saved.getJSONArray("route").getJSONObject(1).getDouble("latitude"), 0);
    assertEquals("End", saved.getJSONArray("waypoints").getJSONObject(0).getString("label"));
    assertEquals("Trip", PreferenceManager.getDefaultSharedPreferences(editor).getString("Route", ""));
  }

  @Test
  public void theTrackViewerDrawsTheTrackCentredOnItsStart() throws Exception {
    // Bad.ent lacks the track key, and the viewer must then draw no line rather than fail.
    write(MainActivity.tracksDir + "Walk.ent", "{\"track\":[{\"latitude\":50.1,\"longitude\":30.1},{\"latitude\":50.2,\"longitude\":30.2}]}");
    write(MainActivity.tracksDir + "Bad.ent", "{\"version\":1.0}");
    TrackViewer viewer = Robolectric.buildActivity(TrackViewer.class, new Intent().putExtra("track", "Walk")).setup().get();
    idle();
    MapView yandex = viewer.findViewById(R.id.yandex_map);
    assertEquals(View.VISIBLE, yandex.getVisibility());
    assertEquals(2, yandex.lines.get(0).points.length);
    assertEquals(50.1, yandex.centerLatitude, 0);
    viewer = Robolectric.buildActivity(TrackViewer.class, new Intent().putExtra("track", "Bad")).setup().get();
    idle();
    assertTrue(((MapView) viewer.findViewById(R.id.yandex_map)).lines.isEmpty());
  }
}
