/*
 * On a long map press, opens the label dialog with empty text; the entered label becomes a
 * waypoint at the pressed spot.
 */
package ru.evvadex.enavi;

import ru.evvadex.enavi.map.MapController;

class PromptLabelListener implements MapController.MapClickListener {
	final RouteEditor editor;

	PromptLabelListener(RouteEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onMapClick(final double latitude, final double longitude) {
		editor.showLabelDialog("", new LabelEntryListener(this, latitude, longitude));
	}
}
