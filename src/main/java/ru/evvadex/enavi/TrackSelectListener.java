package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.util.SparseArray;

class TrackSelectListener implements DialogInterface.OnClickListener {

	private final TrackViewer trackViewer;
	private final SparseArray positions;

	public TrackSelectListener(TrackViewer trackViewer, SparseArray positions) {
		this.trackViewer = trackViewer;
		this.positions = positions;
	}

	/**
	 * Turns the list position into a layer key with keyAt, so the items must be listed in
	 * ascending key order.
	 */
	public void onClick(DialogInterface dialog, int which) {
		trackViewer.mapController.setMapType(positions.keyAt(which));
	}
}
