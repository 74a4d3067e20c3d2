/*
 * Handles the map-type list of RouteEditor. The picked position selects the SparseArray key at
 * that index; with keys 1, 2 and 4, the third row sets type 4 on the editor's mapController.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;
import android.util.SparseArray;

/**
 * Switches the map layer to the one picked in the list.
 */
class RouteMapTypeListener implements DialogInterface.OnClickListener {

	private final RouteEditor routeEditor;
	private final SparseArray mapTypes;

	public RouteMapTypeListener(RouteEditor routeEditor, SparseArray mapTypes) {
		this.routeEditor = routeEditor;
		this.mapTypes = mapTypes;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The dialog position is mapped through the SparseArray. Its keys are kept in ascending
		// order, so the list items must be in that order too.
		routeEditor.mapController.setMapType(mapTypes.keyAt(which));
	}
}
