/*
 * Holds one marker's position, label and type, plus a link to the map object drawing it now;
 * MapController fills the link and rewrites the coordinates on drag.
 */
package ru.evvadex.enavi.map;

/**
 * A marker on the map: type 0 is a route node (label null), 1 a labelled waypoint. A drag updates
 * latitude and longitude.
 */
public class MapPoint {
	public final int id;
	public double latitude;
	public double longitude;
	public final String label;
	final int type;
	/**
	 * The marker of the map that shows the point now.
	 */
	Object marker;

	MapPoint(int id, double latitude, double longitude, int type, String label) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.type = type;
		this.label = label;
	}
}
