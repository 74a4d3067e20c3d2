/*
 * On each map click, creates a route node marker at the clicked spot, appends it to the editor's
 * point list, then redraws the route polyline.
 */
package ru.evvadex.enavi;

import ru.evvadex.enavi.map.MapController;

class AddPointListener implements MapController.MapClickListener {
	final RouteEditor editor;

	AddPointListener(RouteEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onMapClick(double latitude, double longitude) {
		editor.points.add(editor.createPoint(latitude, longitude));
		editor.redrawRoute();
	}
}
