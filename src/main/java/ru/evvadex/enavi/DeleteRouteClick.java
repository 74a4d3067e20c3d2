/*
 * Deletes one saved route file once the user confirms in a dialog, then has the Routes screen
 * reload its list so the entry disappears.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

import java.io.File;

class DeleteRouteClick implements DialogInterface.OnClickListener {

	private final RoutesItemMenu parent;
	private final String name;

	public DeleteRouteClick(RoutesItemMenu parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// The path is joined as plain text, so the name "Home" maps to routesDir + "Home.enr".
		File file = new File(MainActivity.routesDir + name + ".enr");
		file.delete();
		parent.routes.refreshRouteList();
	}

}
