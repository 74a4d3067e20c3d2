/*
 * Handles the choice made in the context menu of one entry on the Tracks screen. The entry's name
 * is looked up at click time, and each menu position maps to one action: copy the track as a
 * route, rename it, view it, export it as GPX, or delete it. Copying and exporting both read the
 * whole track file as one JSON object with a "track" array of latitude/longitude points and write
 * a new file from it. Rename and delete go through further dialogs whose handlers refresh the list
 * through the shared tracks field.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrackItemMenu implements DialogInterface.OnClickListener {

	/**
	 * Left package-visible so RenameTrackClick and DeleteTrackClick can call refreshTrackList on
	 * the same screen.
	 */
	final Tracks tracks;
	private final int index;

	public TrackItemMenu(Tracks tracks, int index) {
		this.tracks = tracks;
		this.index = index;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The index is fixed when the menu opens, and the name is read from the adapter at click
		// time.
		String name = tracks.adapter.getItem(index);
		switch (which) {
			case 0:
				copyAsRoute(name);
				break;
			case 1:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(tracks);
					builder.setTitle(R.string.app_name);
					LayoutInflater inflater = LayoutInflater.from(tracks);
					View view = inflater.inflate(R.layout.rename, null);
					EditText input = view.findViewById(R.id.name);
					// The field is pre-filled with the current name, and the original name travels
					// separately to RenameTrackClick.
					input.setText(name);
					builder.setView(view);

					builder.setPositiveButton(android.R.string.ok, new RenameTrackClick(this, input, name));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
				break;
			case 2:
				Intent intent = new Intent(tracks, TrackViewer.class);
				// TrackViewer receives the track name in the "track" extra.
				intent.putExtra("track", name);
				tracks.startActivity(intent);
				break;
			case 3:
				exportToGpx(name);
				break;
			case 4:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(tracks);
					builder.setTitle(R.string.app_name);
					// The track name fills the placeholder in the delete question.
					builder.setMessage(String.format(tracks.getString(R.string.tracks_delete_question), name));
					builder.setPositiveButton(R.string.yes, new DeleteTrackClick(this, name));
					builder.setNegativeButton(R.string.no, null);
					builder.show();
				}
				break;
		}
	}

	/**
	 * Turns "<name>.ent" into a route file "<name>.enr" with the same name. Only latitude and
	 * longitude are kept, and "waypoints" is written as an empty array. An existing route with
	 * that name is overwritten.
	 */
	private void copyAsRoute(String routeName) {
		try {
			JSONArray route = new JSONArray();

			File trackFile = new File(MainActivity.tracksDir, routeName + ".ent");
			BufferedReader reader = null;
			JSONArray track = null;
			try {
				// The file is read line by line and joined without line breaks, then parsed as one
				// JSON object.
				reader = new BufferedReader(new FileReader(trackFile));
				StringBuilder data = new StringBuilder();
				String s;
				while ((s = reader.readLine()) != null)
					data.append(s);
				reader.close();
				// An empty file leaves route empty, and an empty route is still written below.
				if (data.length() > 0) {
					JSONObject main = new JSONObject(data.toString());
					track = main.getJSONArray("track");
					for (int i = 0; i < track.length(); i++) {
						JSONObject point = track.getJSONObject(i);
						JSONObject routePoint = new JSONObject();
						// Only the two coordinates are copied from each point; any other fields in
						// a track point are dropped.
						routePoint.put("latitude", point.getDouble("latitude"));
						routePoint.put("longitude", point.getDouble("longitude"));
						route.put(routePoint);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The output uses the same layout that SaveRouteClick writes, so the route editor and
			// route list treat the copy like any saved route.
			JSONObject main = new JSONObject();
			main.put("version", 1.0);
			main.put("route", route);
			main.put("waypoints", new JSONArray());

			(new File(MainActivity.routesDir)).mkdirs();
			File outFile = new File(MainActivity.routesDir, routeName + ".enr");

			BufferedWriter writer;
			try {
				writer = new BufferedWriter(new FileWriter(outFile));
				writer.write(main.toString());
				writer.close();
				// The success toast appears only after the file has been closed.
				Toast.makeText(tracks, R.string.tracks_copy_complete, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(tracks, R.string.cannot_save_file, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes a track as a GPX 1.0 file with a single track segment, using the track name for both
	 * the GPX name and the file name.
	 */
	private void exportToGpx(String trackName) {
		File trackFile = new File(MainActivity.tracksDir, trackName + ".ent");
		BufferedReader reader = null;
		JSONArray track = null;
		try {
			reader = new BufferedReader(new FileReader(trackFile));
			StringBuilder data = new StringBuilder();
			String s;
			while ((s = reader.readLine()) != null)
				data.append(s);
			reader.close();
			// An empty file leaves track null, so nothing is exported.
			if (data.length() > 0) {
				JSONObject main = new JSONObject(data.toString());
				track = main.getJSONArray("track");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When track is null (a missing, empty or unparsable file) the method returns without
		// writing anything and without a message.
		if (track != null) {
			try {
				StringBuffer gpx = new StringBuffer();
				// The track name is escaped for XML, so a name like "A&B" becomes "A&amp;B".
				gpx.append(
						"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<gpx xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.0\"\n"
								+ "xmlns=\"http://www.topografix.com/GPX/1/0\" creator=\"Econav - navigator.example\"\n"
								+ "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\n\n"
								+ "<trk>\n" + "<name>" + TextUtils.htmlEncode(trackName) + "</name>\n"
								+ "<extensions>\n<gpxx:TrackExtension xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\">\n"
								+ "<gpxx:DisplayColor>DarkGray</gpxx:DisplayColor>\n</gpxx:TrackExtension>\n</extensions>\n" + "<trkseg>");
				// Each point becomes one trkpt with elevation fixed at 0, so latitude 55.75 and
				// longitude 37.6 give lat="55.75" lon="37.6".
				for (int i = 0; i < track.length(); i++) {
					JSONObject jsonPoint = track.getJSONObject(i);
					gpx.append("<trkpt lat=\"" + jsonPoint.getDouble("latitude") + "\" lon=\"" + jsonPoint.getDouble("longitude") + "\"><ele>0</ele></trkpt>\n");
				}
				gpx.append("\n</trkseg></trk></gpx>");
				// The GPX goes to the root of external storage as "<name>.gpx", replacing any file
				// with that name.
				File gpxFile = new File(Environment.getExternalStorageDirectory().getPath(), trackName + ".gpx");
				BufferedWriter writer;
				try {
					writer = new BufferedWriter(new FileWriter(gpxFile));
					writer.write(gpx.toString());
					writer.close();
					Toast.makeText(tracks, String.format(tracks.getString(R.string.track_successfully_exported), trackName), Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(tracks, R.string.cannot_save_file, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
