/*
 * Handles the choice made in the context menu of one entry on the Routes screen. The entry's name
 * is looked up when the click happens, and each menu position maps to one action: choose the
 * route, rename it, edit it, or delete it. The rename and delete actions open a further dialog
 * whose handler does the file work and then refreshes the list through the shared routes field.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

class RoutesItemMenu implements DialogInterface.OnClickListener {

	/**
	 * Left package-visible so RenameRouteClick and DeleteRouteClick can call refreshRouteList on
	 * the same screen.
	 */
	final Routes routes;
	private final int index;

	public RoutesItemMenu(Routes routes, int index) {
		this.routes = routes;
		this.index = index;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The index is fixed when the menu opens, and the name is read from the adapter at click
		// time.
		String name = routes.adapter.getItem(index);
		switch (which) {
			case 0:
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(routes);
				SharedPreferences.Editor editor = settings.edit();
				// The chosen route is stored under the "Route" key in the default preferences.
				editor.putString("Route", name);
				// commit writes synchronously, so the choice is stored before the screen closes.
				editor.commit();

				routes.finish();
				break;
			case 1:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(routes);
					builder.setTitle(R.string.app_name);
					LayoutInflater inflater = LayoutInflater.from(routes);
					View view = inflater.inflate(R.layout.rename, null);
					EditText input = view.findViewById(R.id.name);
					// The field is pre-filled with the current name, and the original name travels
					// separately to RenameRouteClick.
					input.setText(name);
					builder.setView(view);

					builder.setPositiveButton(android.R.string.ok, new RenameRouteClick(this, input, name));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
				break;
			case 2:
				Intent intent = new Intent(routes, RouteEditor.class);
				// RouteEditor receives the route name in the "route" extra.
				intent.putExtra("route", name);
				routes.startActivity(intent);
				break;
			case 3:
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(routes);
					builder.setTitle(R.string.app_name);
					// The route name fills the placeholder in the delete question.
					builder.setMessage(String.format(routes.getString(R.string.routes_delete_question), name));
					builder.setPositiveButton(R.string.yes, new DeleteRouteClick(this, name));
					builder.setNegativeButton(R.string.no, null);
					builder.show();
				}
				break;
		}
	}
}
