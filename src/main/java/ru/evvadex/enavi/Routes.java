/*
 * Lists saved routes and imports GPX tracks as new routes. onResume rebuilds the list from the
 * .enr files in the routes folder, so routes saved or imported elsewhere show up on return. The
 * import menu item starts a file picker for one .gpx file; onActivityResult reads it, turns the
 * trkpt points of its first trkseg into a JSON route with an empty waypoint list, and writes it
 * beside the others. Tapping a row opens a menu handled by RoutesItemMenu with the row position.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class Routes extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayAdapter<String> adapter;
	/**
	 * Lets onActivityResult match picker results to the import request.
	 */
	private final int importRequestCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_activity_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = findViewById(R.id.listview);

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
		listView.setAdapter(adapter);
		// The empty view is added over the content, and the ListView shows it only while the
		// adapter has no rows.
		View empty = getLayoutInflater().inflate(R.layout.routes_empty, null);
		addContentView(empty, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshRouteList();
	}

	final void refreshRouteList()
    {
	    // Clearing first avoids duplicate rows across repeated resumes.
	    adapter.clear();

	    File saveDir = new File(MainActivity.routesDir);
	    // list() returns null when the folder is missing or unreadable, which leaves the list
	    // empty.
	    String[] routeList = saveDir.list();
	    if (routeList != null) {
		    for (int i = 0; i < routeList.length; i++) {
			    if (routeList[i].endsWith(".enr")) {
				    // Drops the four-character extension: "home.enr" is shown as "home".
				    adapter.add(routeList[i].substring(0, routeList[i].length() - 4));
			    }
		    }
	    }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.routes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_create:
				// Starting the editor without a "route" extra opens a blank route.
				startActivity(new Intent(this, RouteEditor.class));
				break;
			case R.id.action_import:
				final ExFilePicker picker = new ExFilePicker();
				picker.setCanChooseOnlyOneItem(true);
				picker.setShowOnlyExtensions("gpx");
				picker.setNewFolderButtonDisabled(true);

				picker.start(this, importRequestCode);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent leaves nothing to import.
		if (requestCode == importRequestCode && data != null) {
			ExFilePickerResult result = ExFilePickerResult.getFromIntent(data);
			if (result.getCount() > 0) {
				StringBuilder inputBuffer = new StringBuilder();
				try {
					// Only the first picked name is read, matching the one-item picker setting.
					File source = new File(result.getPath(), result.getNames().get(0));
					BufferedReader inputReader = new BufferedReader(new FileReader(source));

					String nextLine;

					// Line breaks are dropped while reading; a read error after some lines leaves
					// the partial text to be parsed.
					while ((nextLine = inputReader.readLine()) != null) {
						inputBuffer.append(nextLine);
					}

					inputReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				JSONArray route = null;
				if (inputBuffer.length() > 0) {
					try {
						DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
						// refuse DOCTYPE declarations so external entities are never resolved
						try {
							dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						} catch (ParserConfigurationException ignored) {
							dbFactory.setExpandEntityReferences(false);
						}
						DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
						InputSource is = new InputSource();
						is.setCharacterStream(new StringReader(inputBuffer.toString()));
						Document doc = dBuilder.parse(is);

						// Only the first trkseg is read; with no trkseg, item(0) is null and the
						// NullPointerException is caught below, leaving route null.
						NodeList rtePts = doc.getElementsByTagName("trkseg").item(0).getChildNodes();

						route = new JSONArray();
						for (int i = 0; i < rtePts.getLength(); i++) {
							Node rtePt = rtePts.item(i);

							// Whitespace text nodes and other children are skipped; each point
							// keeps lat and lon as strings, which JSONObject.getDouble parses
							// later in the editor.
							if (rtePt.getNodeName().equals("trkpt")) {
								JSONObject point = new JSONObject();
								point.put("latitude", rtePt.getAttributes().getNamedItem("lat").getNodeValue());
								point.put("longitude", rtePt.getAttributes().getNamedItem("lon").getNodeValue());
								route.put(point);
							}
						}
					} catch (NullPointerException | SAXException e) {
						// A failure after the loop starts, such as a missing lat or lon attribute,
						// leaves route holding the points read so far, and that partial route is
						// still saved below.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (DOMException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (route != null) {
					try {
						JSONObject saveRoute = new JSONObject();
						saveRoute.put("version", 1.0);
						// An empty "waypoints" array is written beside "route", as the route
						// editor's files have it.
						saveRoute.put("route", route);
						saveRoute.put("waypoints", new JSONArray());

						File saveDir = new File(MainActivity.routesDir);
						// Creates the routes folder if needed, because it may not exist on first
						// use.
						saveDir.mkdirs();
						// The picked name keeps its extension: "walk.gpx" is saved as
						// "walk.gpx.enr" and listed as "walk.gpx"; an existing file with that name
						// is overwritten.
						File destFile = new File(MainActivity.routesDir, result.getNames().get(0) + ".enr");
						try {
							BufferedWriter output = new BufferedWriter(new FileWriter(destFile));
							output.write(saveRoute.toString());
							output.close();

							Toast.makeText(this, R.string.routes_import_complete, Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(this, R.string.cannot_save_file, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The row position, not the name, is passed on; it indexes the adapter as rebuilt on the
        // last resume.
        alert.setItems(this.getResources().getStringArray(R.array.routes_menu), new RoutesItemMenu(this, position));
        alert.show();
    }
}
