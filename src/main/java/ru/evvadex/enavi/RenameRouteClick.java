/*
 * Renames a saved route file to the name typed in the rename dialog, then reloads the route list.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class RenameRouteClick implements DialogInterface.OnClickListener {

	private final RoutesItemMenu parent;
	private final EditText input;
	private final String oldName;

	public RenameRouteClick(RoutesItemMenu parent, EditText input, String oldName) {
		this.parent = parent;
		this.input = input;
		this.oldName = oldName;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// With an empty field nothing happens: no file is renamed and the list is not refreshed.
		if (input.length() > 0) {
			File from = new File(MainActivity.routesDir + oldName + ".enr");
			// The typed name gets the same suffix, so typing "Trip" moves oldName.enr to Trip.enr.
			File to = new File(MainActivity.routesDir + input.getText().toString() + ".enr");
			from.renameTo(to);
			parent.routes.refreshRouteList();
		}

	}

}
