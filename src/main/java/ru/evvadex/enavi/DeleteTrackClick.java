/*
 * Deletes one recorded track file once the user confirms in a dialog, then has the Tracks screen
 * reload its list so the entry disappears.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

import java.io.File;

class DeleteTrackClick implements DialogInterface.OnClickListener {

	private final TrackItemMenu parent;
	private final String name;

	public DeleteTrackClick(TrackItemMenu parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		// The path is joined as plain text, so the name "Walk" maps to tracksDir + "Walk.ent".
		File file = new File(MainActivity.tracksDir + name + ".ent");
		file.delete();
		parent.tracks.refreshTrackList();
	}

}
