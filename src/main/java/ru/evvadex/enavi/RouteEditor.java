/*
 * Lets the user build and edit a route on a map. onCreate sets up the map controller, whose ready
 * callback runs loadRoute; that reads the route file named by the intent, if any, into node
 * markers and waypoints, centers the map, and only then installs the click, long-press, marker and
 * drag listeners. Node markers live in points in route order, and each change to that list is
 * followed by redrawRoute, which replaces the single polyline. The save menu item opens a name
 * dialog prefilled with the loaded name.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvadex.enavi.map.MapController;
import ru.evvadex.enavi.map.MapPoint;
import ru.evvadex.enavi.map.MapPolyline;

/*
 * Route editor activity
 */
public class RouteEditor extends BaseActivity {
	/**
	 * Shared with the listener classes, which add and remove markers through it.
	 */
	MapController mapController;

	/**
	 * Name taken from the intent extra, without the .enr suffix; it stays null for a new route, so
	 * the save dialog starts blank.
	 */
	private String routeName;
	private MapPolyline routePolyline;

	/**
	 * Route node markers in drawing order; the listener classes read and change this list directly
	 * by index.
	 */
	ArrayList<MapPoint> points = null;
	/**
	 * Labeled waypoint markers, kept apart from points so that they are not part of the polyline.
	 */
	ArrayList<MapPoint> waypoints = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		points = new ArrayList<>();
		waypoints = new ArrayList<>();

		mapController = new MapController(this, findViewById(R.id.google_map), findViewById(R.id.yandex_map));

		// Route loading is left to the ready callback rather than done here.
		mapController.init(getSupportFragmentManager().findFragmentById(R.id.google_map), new RouteReloadListener(this));
    }

    /*
     * (Re)loads previously saved route into point buffer
     */
	final void loadRoute() {
		mapController.setMapType(0);

		Intent intent = getIntent();
		GeoPoint routeCenter = null;
		if (intent.hasExtra("route")) {
			//load existing route
			routeName = intent.getStringExtra("route");
			File route = new File(MainActivity.routesDir, routeName + ".enr");

			try {
				BufferedReader inputReader = new BufferedReader(new FileReader(route));
				StringBuilder inputBuffer = new StringBuilder();
				String nextLine;

				// Lines are joined without separators before the whole text is parsed as one JSON
				// object.
				while ((nextLine = inputReader.readLine()) != null) {
					inputBuffer.append(nextLine);
				}

				inputReader.close();

				if (inputBuffer.length() > 0) {
					JSONObject parsedFile = new JSONObject(inputBuffer.toString());

					JSONArray routeNodes = parsedFile.getJSONArray("route");
					for (int i = 0; i < routeNodes.length(); i++) {
						JSONObject node = routeNodes.getJSONObject(i);

						points.add(createPoint(node.getDouble("latitude"), node.getDouble("longitude")));

						// The first node becomes the map center; all nodes are added before a
						// single redraw.
						if (i == 0) {
							routeCenter = new GeoPoint();
							routeCenter.latitude = node.getDouble("latitude");
							routeCenter.longitude = node.getDouble("longitude");
						}
					}

					redrawRoute();

					// A missing "waypoints" array throws here after the route is already drawn, so
					// such a file shows its nodes but no waypoints.
					JSONArray waypointNodes = parsedFile.getJSONArray("waypoints");
					for (int i = 0; i < waypointNodes.length(); i++) {
						JSONObject node = waypointNodes.getJSONObject(i);

						addWaypoint(
								node.getDouble("latitude"),
								node.getDouble("longitude"),
								node.getString("label")
						);
					}
				}
			} catch (FileNotFoundException e) {
				// Read and parse failures are only logged; the map then centers as for a new
				// route, unless a first node was already read.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//center map
		if (routeCenter != null) {
			// The center falls back from the first node, to the last known location, to
			// moveTo(null).
			mapController.moveTo(routeCenter);
		} else if (MainActivity.currentLocation != null){
			mapController.moveTo(MainActivity.currentLocation);
		} else {
			mapController.moveTo(null);
		}

		// Listeners are set only here, after loading, so map clicks before the map is ready add no
		// nodes.
		mapController.setOnMapClickListener(new AddPointListener(this));
		mapController.setOnMapLongClickListener(new PromptLabelListener(this));
		mapController.setOnMarkerClickListener(new MarkerMenuListener(this));
		mapController.setOnMarkerDragListener(new MarkerUpdateListener(this));
		mapController.setWaypointListener(new WaypointMenu(this));
	}

	interface LabelCallback {
		void onLabelEntered(String labelText);
	}

	/**
	 * Shows a one-line text dialog capped at 15 characters and prefilled with defaultText; OK
	 * hands the box and callback to LabelDialogClick, while cancel does nothing.
	 */
	void showLabelDialog(String defaultText, final LabelCallback callback) {
		AlertDialog.Builder alert  = new AlertDialog.Builder(this);

		alert.setTitle(R.string.waypoint);
		alert.setMessage(R.string.waypoint_alert_text);

		final EditText entry = new EditText(this);
		entry.setInputType(InputType.TYPE_CLASS_TEXT);
		entry.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(15)
		});
		entry.setText(defaultText);
		alert.setView(entry);

		alert.setPositiveButton(android.R.string.ok, new LabelDialogClick(this, callback, entry));

		alert.setNegativeButton(android.R.string.cancel, null);

		alert.show();
	}

	/*
	 * Add waypoint marker
	 * @param latitude: latitude of point
	 * @param longitude: longitude of point
	 * @param text: text to display on marker
	 */
	final void addWaypoint(double latitude, double longitude, String text) {
		// Stores the marker returned by the controller in waypoints; it is never added to points.
		waypoints.add(mapController.addMarker(latitude, longitude, 1, text));
	}

	/*
	 * Add route node marker
	 * @param latitude: latitude of point
	 * @param longitude: longitude of point
	 */
	MapPoint createPoint(double latitude, double longitude) {
		// Only adds the marker; callers must insert it into points and call redrawRoute
		// themselves.
		return mapController.addMarker(latitude, longitude, 0, null);
	}

    /*
     * drawing route from points array
     */
	final void redrawRoute() {
		// Removing the old polyline first keeps exactly one route line on the map.
		if (routePolyline != null) mapController.removePolyline(routePolyline);

		//add new route
		ArrayList<GeoPoint> gPoints = new ArrayList<>();
		// Copies the coordinates into fresh GeoPoints; an empty points list still leads to a
		// polyline call with no points.
		for (int i = 0; i < points.size(); i++) {
			GeoPoint gpPoint = new GeoPoint();
			gpPoint.latitude = points.get(i).latitude;
			gpPoint.longitude = points.get(i).longitude;
			gPoints.add(gpPoint);
		}

		routePolyline = mapController.addPolyline(gPoints, Color.RED, 5);
	}

    /*
     * action menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.route_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_map_type:
				// Dialog rows follow the key order of the SparseArray; RouteMapTypeListener gets
				// the same array to map a row back to its key.
				final SparseArray<String> mapTypes = mapController.getMapTypes();
				String[] items = new String[mapTypes.size()];
				for (int i = 0; i < mapTypes.size(); i++) {
					items[i] = mapTypes.get(mapTypes.keyAt(i));
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setItems(items, new RouteMapTypeListener(this, mapTypes));

				alert.show();
				break;
			case R.id.action_save:
				AlertDialog.Builder nameDialog = new AlertDialog.Builder(this);
				nameDialog.setTitle(R.string.app_name);

				View dialogView = LayoutInflater.from(this).inflate(R.layout.rename, null);

				final EditText editText = dialogView.findViewById(R.id.name);
				if (routeName != null)
					editText.setText(routeName);

				nameDialog.setView(dialogView);
				nameDialog.setPositiveButton(android.R.string.ok, new SaveRouteClick(this, editText));
				nameDialog.setNegativeButton(android.R.string.cancel, null);
				nameDialog.show();
				break;
		}
		// Items not handled above, such as home, fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
