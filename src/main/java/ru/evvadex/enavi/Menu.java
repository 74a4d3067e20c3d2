/*
 * Lists the main_menu strings and acts on position: 0 opens Routes, 1 opens Tracks, and 2 sets
 * RESULT_OK and closes. Any other position does nothing.
 */
package ru.evvadex.enavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Main menu: routes, tracks and the update interval, which MainActivity asks for on RESULT_OK.
 */
public class Menu extends BaseActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity_layout);
		// Shows the up arrow, which BaseActivity turns into finish.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.main_menu)));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions must follow the order of the main_menu strings.
		switch (position) {
			case 0:
				startActivity(new Intent(this, Routes.class));
				break;
			case 1:
				startActivity(new Intent(this, Tracks.class));
				break;
			case 2:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}
}
