/*
 * Passes the map-ready signal from MapController to a TrackViewer, which responds by loading its
 * track.
 */
package ru.evvadex.enavi;

import ru.evvadex.enavi.map.MapController;

class TrackReloadListener implements MapController.MapReadyListener {

	private final TrackViewer trackViewer;
	
	TrackReloadListener(TrackViewer trackViewer) {
		this.trackViewer = trackViewer;
	}

	/**
	 * Loads the track only once the map reports it is ready.
	 */
	public void onMapReady() {
		trackViewer.loadTrack();
	}
}
