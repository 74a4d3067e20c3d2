/*
 * When a marker is tapped, finds its position in the route point list by id and, if it is there,
 * shows the node menu bound to that index.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;

import ru.evvadex.enavi.map.MapController;
import ru.evvadex.enavi.map.MapPoint;

class MarkerMenuListener implements MapController.MarkerClickListener {
	final RouteEditor editor;

	MarkerMenuListener(RouteEditor editor) {
		this.editor = editor;
	}

	@Override
	public void onMarkerClick(MapPoint marker) {
		// Markers whose id is not in the points list keep -1 and get no menu.
		int pointIndex = -1;
		for (int i = 0; i < editor.points.size(); i++) {
			if (marker.id == editor.points.get(i).id) {
				pointIndex = i;
				break;
			}
		}
		if (pointIndex != -1 && pointIndex < editor.points.size()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(editor);
			alert.setItems(editor.getResources().getStringArray(R.array.node_menu), new MarkerMenuClickListener(this, pointIndex));
			alert.show();
		}
	}
}
