/*
 * Holds a line's points, colour and width together with its current map object, which
 * MapController replaces on every redraw.
 */
package ru.evvadex.enavi.map;

import java.util.List;

import ru.evvadex.enavi.GeoPoint;

/**
 * A line on the map, kept so that it can be drawn again on another map type.
 */
public class MapPolyline {
	final List<GeoPoint> points;
	final int color;
	final int width;
	/**
	 * The line of the map that shows it now.
	 */
	Object line;

	MapPolyline(List<GeoPoint> points, int color, int width) {
		this.points = points;
		this.color = color;
		this.width = width;
	}
}
