package ru.evvadex.enavi;

/**
 * Renames a waypoint by replacing it with a new waypoint at the same coordinates.
 */
class LabelInputCallback implements RouteEditor.LabelCallback {

    private final WaypointMenuClick parentClick;

    LabelInputCallback(WaypointMenuClick parentClick) {
        this.parentClick = parentClick;
    }

    public void onLabelEntered(String label) {
        // Add the waypoint again with the new label and remove the old marker
        parentClick.waypointMenu.routeEditor.addWaypoint(parentClick.waypoint.latitude, parentClick.waypoint.longitude, label);
        // Runs after the add, so the new marker exists before the old one is taken off the map and
        // out of the waypoints that are saved.
        parentClick.waypointMenu.routeEditor.mapController.removeMarker(parentClick.waypoint);
        parentClick.waypointMenu.routeEditor.waypoints.remove(parentClick.waypoint);
    }
}
