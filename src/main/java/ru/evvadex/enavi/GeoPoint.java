/*
 * Mutable holder for one position, given as a latitude and a longitude.
 */
package ru.evvadex.enavi;

public class GeoPoint {
	
	public double latitude;
	public double longitude;

}
