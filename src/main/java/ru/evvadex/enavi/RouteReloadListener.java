/*
 * Map-ready callback that loads the editor's route and installs its map listeners.
 */
package ru.evvadex.enavi;

import ru.evvadex.enavi.map.MapController;

class RouteReloadListener implements MapController.MapReadyListener {
	final RouteEditor editor;

	RouteReloadListener(RouteEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onMapReady() {
		editor.loadRoute();
	}
}
