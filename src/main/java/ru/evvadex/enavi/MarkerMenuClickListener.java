/*
 * Handles the node menu for the route point at a fixed index: choice 0 inserts a node, choice 1
 * deletes that node, and both redraw the route.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

class MarkerMenuClickListener implements DialogInterface.OnClickListener {
	final MarkerMenuListener owner;
	final int index;

	MarkerMenuClickListener(MarkerMenuListener owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			// Adding at index puts the new node before the clicked one in route order, 0.0005
			// degrees east of it; any other choice does nothing.
			case 0:
				//Insert a node next to this one
				owner.editor.points.add(index, owner.editor.createPoint(owner.editor.points.get(index).latitude,
						owner.editor.points.get(index).longitude + 0.0005));
				owner.editor.redrawRoute();
				break;
			case 1:
				//Delete node
				owner.editor.mapController.removeMarker(owner.editor.points.get(index));
				owner.editor.points.remove(index);
				owner.editor.redrawRoute();
				break;
		}
	}
}
