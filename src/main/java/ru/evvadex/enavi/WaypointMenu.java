/*
 * Opens a menu when a waypoint marker is tapped on the route editor's map, and hands the user's
 * choice to a WaypointMenuClick that is bound to that waypoint.
 */
package ru.evvadex.enavi;

import android.app.AlertDialog;

import ru.evvadex.enavi.map.MapController;
import ru.evvadex.enavi.map.MapPoint;

class WaypointMenu implements MapController.MarkerClickListener {

    /**
     * Left package-visible so WaypointMenuClick and LabelInputCallback can reach the editor's
     * waypoints and map.
     */
    final RouteEditor routeEditor;

    WaypointMenu(RouteEditor routeEditor) {
        this.routeEditor = routeEditor;
    }

    @Override
    public void onMarkerClick(MapPoint waypoint) {
        AlertDialog.Builder ad = new AlertDialog.Builder(routeEditor);
        ad.setItems(routeEditor.getResources().getStringArray(R.array.waypoint_menu), new WaypointMenuClick(this, waypoint));
        ad.show();
    }
}
