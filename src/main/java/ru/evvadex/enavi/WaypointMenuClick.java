/*
 * Carries out a choice from the waypoint menu for one waypoint. Choosing relabel opens the
 * editor's label dialog, and LabelInputCallback then replaces the waypoint with a relabelled copy.
 * Choosing delete removes the waypoint from both the saved list and the map.
 */
package ru.evvadex.enavi;

import android.content.DialogInterface;

import ru.evvadex.enavi.map.MapPoint;

class WaypointMenuClick implements DialogInterface.OnClickListener {

    final MapPoint waypoint;
    final WaypointMenu waypointMenu;

    WaypointMenuClick(WaypointMenu waypointMenu, MapPoint waypoint) {
        this.waypointMenu = waypointMenu;
        this.waypoint = waypoint;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The dialog is pre-filled with the current label.
                waypointMenu.routeEditor.showLabelDialog(waypoint.label, new LabelInputCallback(this));
                break;
            case 1:
                // The match is by id, not by object identity, and only the first matching entry is
                // removed.
                for (int i = 0; i < waypointMenu.routeEditor.waypoints.size(); i++) {
                    if (waypoint.id == waypointMenu.routeEditor.waypoints.get(i).id){
                        waypointMenu.routeEditor.waypoints.remove(i);
                        break;
                    }
                }
                // The marker is removed even if no list entry had a matching id.
                waypointMenu.routeEditor.mapController.removeMarker(waypoint);
                break;
        }
    }
}
