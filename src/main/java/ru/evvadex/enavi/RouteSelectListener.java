package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.util.SparseArray;

/**
 * Switches the map layer to the one picked in the list.
 */
class RouteSelectListener implements DialogInterface.OnClickListener {

	private final RouteEditor routeEditor;
	private final SparseArray positions;

	public RouteSelectListener(RouteEditor routeEditor, SparseArray positions) {
		this.routeEditor = routeEditor;
		this.positions = positions;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The dialog position is mapped through the SparseArray. Its keys are kept in ascending
		// order, so the list items must be in that order too.
		routeEditor.mapController.setMapType(positions.keyAt(which));
	}
}
