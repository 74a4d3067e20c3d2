/*
 * Serves as the editor's marker drag listener: redraws the route polyline when the marker's label
 * is null or empty, as it is for route nodes.
 */
package ru.evvadex.enavi;

import android.text.TextUtils;

import ru.evvadex.enavi.map.MapController;
import ru.evvadex.enavi.map.MapPoint;

class MarkerUpdateListener implements MapController.MarkerClickListener {
	final RouteEditor editor;

	MarkerUpdateListener(RouteEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onMarkerClick(MapPoint marker) {
		if (TextUtils.isEmpty(marker.label)) {
			editor.redrawRoute();
		}
	}
}
