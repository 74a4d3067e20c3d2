/*
 * Renames a recorded track file to the name typed in the rename dialog, then reloads the track
 * list.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class RenameTrackClick implements DialogInterface.OnClickListener {

	private final TrackItemMenu parent;
	private final EditText input;
	private final String oldName;

	public RenameTrackClick(TrackItemMenu parent, EditText input, String oldName) {
		this.parent = parent;
		this.input = input;
		this.oldName = oldName;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// With an empty field nothing happens: no file is renamed and the list is not refreshed.
		if (input.length() > 0) {
			File from = new File(MainActivity.tracksDir + oldName + ".ent");
			// The typed name gets the same suffix, so typing "Run" moves oldName.ent to Run.ent.
			File to = new File(MainActivity.tracksDir + input.getText().toString() + ".ent");
			from.renameTo(to);
			parent.tracks.refreshTrackList();
		}
	}

}
