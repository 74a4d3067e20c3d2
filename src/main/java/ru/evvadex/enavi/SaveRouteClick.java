/*
 * Saves the route being built in RouteEditor as a JSON file under the name typed in the save
 * dialog. The route's points and its labelled waypoints are written into one object, and the name
 * is stored as the current route in the preferences. On success the editor closes, and otherwise
 * it stays open and shows an error.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.evvadex.enavi.map.MapPoint;

class SaveRouteClick implements DialogInterface.OnClickListener {

	private final RouteEditor routeEditor;
	private final EditText input;

	SaveRouteClick(RouteEditor routeEditor, EditText input) {
		this.routeEditor = routeEditor;
		this.input = input;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		boolean saved = false;
		// An empty name skips all work, leaves saved false, and ends in the error toast.
		if (input.length() > 0) {
			try {
				JSONObject main = new JSONObject();
				// The file holds "version", a "route" array of latitude/longitude objects, and a
				// "waypoints" array that also carries "label".
				main.put("version", 1.0);
				JSONArray points = new JSONArray();

				// Points are written in list order, which keeps the route's sequence when the file
				// is read back.
				for (int i = 0; i < routeEditor.points.size(); i++) {
					JSONObject jsonPoint = new JSONObject();
					jsonPoint.put("latitude", routeEditor.points.get(i).latitude);
					jsonPoint.put("longitude", routeEditor.points.get(i).longitude);
					points.put(jsonPoint);
				}
				main.put("route", points);

				JSONArray waypoints = new JSONArray();
				for (int i = 0; i < routeEditor.waypoints.size(); i++) {
					JSONObject jsonWaypoint = new JSONObject();
					MapPoint waypoint = routeEditor.waypoints.get(i);
					jsonWaypoint.put("latitude", waypoint.latitude);
					jsonWaypoint.put("longitude", waypoint.longitude);
					jsonWaypoint.put("label", waypoint.label);
					waypoints.put(jsonWaypoint);
				}
				main.put("waypoints", waypoints);

				(new File(MainActivity.routesDir)).mkdirs();
				// The typed text plus ".enr" names the file, so "Trip" becomes Trip.enr, and
				// FileWriter replaces any existing file with that name.
				File routeFile = new File(MainActivity.routesDir, input.getText().toString() + ".enr");

				BufferedWriter writer;
				try {
					writer = new BufferedWriter(new FileWriter(routeFile));
					writer.write(main.toString());
					writer.close();
					// Set only once the write and close have finished, so a failed write still
					// reaches the error toast.
					saved = true;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(routeEditor);
					SharedPreferences.Editor editor = settings.edit();
					// The saved name becomes the current route, the same key the Routes screen
					// sets when a route is chosen.
					editor.putString("Route", input.getText().toString());
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// Every failure path ends here with saved false: an empty name, a JSON error, or an I/O
		// error.
		if (saved)
			routeEditor.finish();
		else
			Toast.makeText(routeEditor, R.string.cannot_save_file, Toast.LENGTH_LONG).show();
	}
}
