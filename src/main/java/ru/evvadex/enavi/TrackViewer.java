/*
 * Shows one recorded track, read-only, on a map. onCreate sets up the map controller, whose ready
 * callback runs loadTrack; that reads the .ent file named by the "track" intent extra, collects
 * its points, draws them as one red polyline and centers the map on the first point. Unlike the
 * route editor it installs no click listeners, and its menu only switches the map type.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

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
import ru.evvadex.enavi.map.MapPolyline;

/*
 * Recorded tracks viewer
 */
public class TrackViewer extends BaseActivity {
	MapController mapController;

	private String trackName;
	/**
	 * Track points in recorded order; loadTrack fills this list once.
	 */
	private ArrayList<GeoPoint> points = null;
	private MapPolyline polyline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.map);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		points = new ArrayList<>();

		mapController = new MapController(this, findViewById(R.id.google_map), findViewById(R.id.yandex_map));

		// Track loading is left to the ready callback rather than done here.
		mapController.init(getSupportFragmentManager().findFragmentById(R.id.google_map), new TrackReloadListener(this));
    }

    /*
     * load previously saved track
     */
	final void loadTrack() {
		mapController.setMapType(2);

		Intent intent = getIntent();
		GeoPoint trackStart = null;
		if (intent.hasExtra("track")) {
			trackName = intent.getStringExtra("track");
			File track = new File(MainActivity.tracksDir, trackName + ".ent");

			try {
				BufferedReader inputReader = new BufferedReader(new FileReader(track));
				StringBuilder inputBuffer = new StringBuilder();
				String nextLine;

				// Lines are appended without separators before the whole text is parsed as one
				// JSON object.
				while ((nextLine = inputReader.readLine()) != null) {
					inputBuffer.append(nextLine);
				}

				inputReader.close();

				if (inputBuffer.length() > 0) {
					JSONObject parsedFile = new JSONObject(inputBuffer.toString());

					JSONArray trackNodes = parsedFile.getJSONArray("track");
					for (int i = 0; i < trackNodes.length(); i++) {
						JSONObject node = trackNodes.getJSONObject(i);

						GeoPoint point = new GeoPoint();
						point.latitude = node.getDouble("latitude");
						point.longitude = node.getDouble("longitude");

						// trackStart refers to the same object that is stored in points.
						if (i == 0) trackStart = point;

						points.add(point);
					}

					// Runs only when the file is non-empty and all of its nodes parsed; an empty
					// "track" array still draws an empty polyline.
					redrawTrack();
				}
			} catch (FileNotFoundException e) {
				// Failures are only logged; the map then centers on the last known location or
				// moveTo(null), unless a first point was already read.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (trackStart != null) {
			mapController.moveTo(trackStart);
		} else if (MainActivity.currentLocation != null){
			mapController.moveTo(MainActivity.currentLocation);
		} else {
			mapController.moveTo(null);
		}
	}

    /*
     * drawing track from points buffer
     */
	private void redrawTrack() {
		if (polyline != null) mapController.removePolyline(polyline);

		//add new track
		ArrayList<GeoPoint> gPoints = new ArrayList<>();
		// The copy shares its GeoPoint objects with points; only the list is new.
		for (int i = 0; i < points.size(); i++) {
			gPoints.add(points.get(i));
		}

		polyline = mapController.addPolyline(gPoints, Color.RED, 5);
	}

    /*
     * action menu
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.track_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_map_type:
				// Map type names are listed in SparseArray key order; TrackMapTypeListener
				// receives the array to turn a row back into a key.
				final SparseArray<String> mapTypes = mapController.getMapTypes();
				String[] items = new String[mapTypes.size()];
				for (int i = 0; i < mapTypes.size(); i++) {
					items[i] = mapTypes.get(mapTypes.keyAt(i));
				}

				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setItems(items, new TrackMapTypeListener(this, mapTypes));

				alert.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
