/*
 * Lists recorded tracks by name, rebuilt from the .ent files in the tracks folder on every resume,
 * and opens a per-row menu handled by TrackItemMenu with the tapped position.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;

public class Tracks extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayAdapter<String> adapter;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_activity_layout);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = findViewById(R.id.listview);

		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1);
		listView.setAdapter(adapter);
		// The ListView shows this view in place of rows while no track files are listed.
		View empty = getLayoutInflater().inflate(R.layout.tracks_empty, null);
		addContentView(empty, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(empty);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
        refreshTrackList();
	}

	final void refreshTrackList()
    {
	    adapter.clear();

	    File tracksDir = new File(MainActivity.tracksDir);
	    // A missing folder gives null here and leaves the list empty.
	    String[] trackList = tracksDir.list();
		if (trackList != null) {
			for (int i = 0; i < trackList.length; i++) {
				if (trackList[i].endsWith(".ent")) {
					// Strips ".ent": "run1.ent" is listed as "run1".
					adapter.add(trackList[i].substring(0, trackList[i].length() - 4));
				}
			}
		}
    }

	@Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Passes the position, which indexes the adapter as filled on the last resume.
        alert.setItems(this.getResources().getStringArray(R.array.tracks_menu), new TrackItemMenu(this, position));
        alert.show();
    }
}
