package ru.evvadex.enavi;

import ru.evvadex.enavi.map.MapController;

class TrackViewerCallback implements MapController.MapReadyListener {

	private final TrackViewer trackViewer;
	
	TrackViewerCallback(TrackViewer arg) {
		trackViewer = arg;
	}

	/**
	 * Loads the track only once the map reports it is ready.
	 */
	public void onMapReady() {
		trackViewer.loadTrack();
	}
}
