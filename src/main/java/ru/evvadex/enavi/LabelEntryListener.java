/*
 * Holds the coordinates of a long-pressed map spot until the label dialog returns, then adds a
 * waypoint there with the entered text through the editor.
 */
package ru.evvadex.enavi;

class LabelEntryListener implements RouteEditor.LabelCallback {
	final PromptLabelListener parent;
	final double latitude, longitude;

	LabelEntryListener(PromptLabelListener parent, double latitude, double longitude) {
		this.parent = parent;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public void onLabelEntered(String labelText) {
		parent.editor.addWaypoint(latitude, longitude, labelText);
	}
}
