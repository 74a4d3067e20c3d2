/*
 * Handles the map-type list of TrackViewer. With keys 1, 2 and 4, the second row sets type 2 on
 * the viewer's mapController, and the array's values are never read.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.util.SparseArray;

class TrackMapTypeListener implements DialogInterface.OnClickListener {

	private final TrackViewer trackViewer;
	private final SparseArray mapTypes;

	public TrackMapTypeListener(TrackViewer trackViewer, SparseArray mapTypes) {
		this.trackViewer = trackViewer;
		this.mapTypes = mapTypes;
	}

	/**
	 * Turns the list position into a layer key with keyAt, so the items must be listed in
	 * ascending key order.
	 */
	public void onClick(DialogInterface dialog, int which) {
		trackViewer.mapController.setMapType(mapTypes.keyAt(which));
	}
}
