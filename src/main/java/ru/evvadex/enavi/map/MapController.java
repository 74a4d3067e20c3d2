/*
 * Keeps one set of markers and lines and draws it on either a Google map view or a Yandex MapKit
 * view, whichever the current map type selects. Each MapPoint and MapPolyline remembers the map
 * object that draws it. That lets setMapType remove every object from the old map and draw the
 * same set on the new one. init wires taps, long taps, marker taps and drags from both maps into
 * private dispatchers, which forward them to the listeners given to the setters. googleMap is
 * assigned only in init's callback, so calls that draw on or move the Google map need that
 * callback to have run first.
 */
package ru.evvadex.enavi.map;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yandex.mapkit.mapview.MapView;

import java.util.ArrayList;
import java.util.List;

import ru.evvadex.enavi.GeoPoint;
import ru.evvadex.enavi.R;
import stubs.map.PlainMapView;

/**
 * Shows markers and lines on the Google map (types 0 normal, 1 satellite) or the Yandex map (type
 * 2) and reports taps, long taps, marker taps and marker drags to the listeners.
 */
public class MapController {

	public interface MapReadyListener {
		void onMapReady();
	}

	public interface MapClickListener {
		void onMapClick(double latitude, double longitude);
	}

	public interface MarkerClickListener {
		void onMarkerClick(MapPoint marker);
	}

	/**
	 * Used only to read the names of the map types.
	 */
	private final Context context;
	private final View googleMapView;
	private final MapView yandexMapView;
	private GoogleMap googleMap;
	/**
	 * 0 and 1 draw on the Google map and 2 on the Yandex view; every other value counts as Google.
	 */
	private int mapType = 0;
	/**
	 * Gives each new MapPoint its id: the first is 0, ids are never reused, and removing a point
	 * does not lower the counter.
	 */
	private int nextId = 0;
	/**
	 * Everything currently added, in order; setMapType redraws from these two lists, so an object
	 * not held here would vanish on a type change.
	 */
	private final List<MapPoint> points = new ArrayList<>();
	private final List<MapPolyline> polylines = new ArrayList<>();
	/**
	 * A null listener makes the matching events drop silently.
	 */
	private MapClickListener mapClickListener;
	private MapClickListener mapLongClickListener;
	private MarkerClickListener markerClickListener;
	/**
	 * Receives taps on type-1 points; markerClickListener gets all others.
	 */
	private MarkerClickListener waypointListener;
	private MarkerClickListener markerDragListener;

	public MapController(Context context, View googleMapView, View yandexMapView) {
		this.context = context;
		this.googleMapView = googleMapView;
		this.yandexMapView = (MapView) yandexMapView;
	}

	/**
	 * Tells the listener once both maps can be used.
	 */
	public void init(Fragment fragment, final MapReadyListener listener) {
		((SupportMapFragment) fragment).getMapAsync(map -> {
			googleMap = map;
			map.setOnMapClickListener(point -> onMapClick(mapClickListener, point.latitude, point.longitude));
			map.setOnMapLongClickListener(point -> onMapClick(mapLongClickListener, point.latitude, point.longitude));
			map.setOnMarkerClickListener(marker -> {
				// The tag set in show is the MapPoint itself, so the cast gives back the point.
				// Returning true consumes the tap, so the Google map skips its default marker
				// behaviour.
				onMarkerClick((MapPoint) marker.getTag());
				return true;
			});
			map.setOnMarkerDragListener(marker -> onMarkerDrag((MapPoint) marker.getTag(),
					marker.getPosition().latitude, marker.getPosition().longitude));
			// The Yandex listener is set inside the Google callback, so neither map reports events
			// before the Google map is ready.
			yandexMapView.setListener(new PlainMapView.Listener() {
				@Override
				public void onTap(double latitude, double longitude) {
					onMapClick(mapClickListener, latitude, longitude);
				}

				@Override
				public void onLongPress(double latitude, double longitude) {
					onMapClick(mapLongClickListener, latitude, longitude);
				}

				@Override
				public void onMarkTap(PlainMapView.Mark mark) {
					onMarkerClick((MapPoint) mark.tag);
				}

				@Override
				public void onMarkDragged(PlainMapView.Mark mark) {
					onMarkerDrag((MapPoint) mark.tag, mark.latitude, mark.longitude);
				}
			});
			// Called last, after both maps are wired, so the listener can add markers and lines
			// straight away.
			listener.onMapReady();
		});
	}

	private void onMapClick(MapClickListener listener, double latitude, double longitude) {
		if (listener != null) {
			listener.onMapClick(latitude, longitude);
		}
	}

	private void onMarkerClick(MapPoint point) {
		// A type-1 point goes to waypointListener; a type-0 route node, or any other type, goes to
		// markerClickListener.
		MarkerClickListener listener = point.type == 1 ? waypointListener : markerClickListener;
		if (listener != null) {
			listener.onMarkerClick(point);
		}
	}

	private void onMarkerDrag(MapPoint point, double latitude, double longitude) {
		// The point takes the dragged position before any listener runs, even when none is set, so
		// a later redraw on the other map places it there.
		point.latitude = latitude;
		point.longitude = longitude;
		if (markerDragListener != null) {
			// Drags reuse the MarkerClickListener interface and pass the already updated point.
			markerDragListener.onMarkerClick(point);
		}
	}

	public SparseArray<String> getMapTypes() {
		// Keys match the mapType values that setMapType understands; a new array is built on each
		// call.
		SparseArray<String> types = new SparseArray<>();
		types.put(0, context.getString(R.string.map_google));
		types.put(1, context.getString(R.string.map_google_satellite));
		types.put(2, context.getString(R.string.map_yandex));
		return types;
	}

	private boolean isYandex() {
		return mapType == 2;
	}

	/**
	 * Shows the map of the type and moves every marker and line over to it.
	 */
	public void setMapType(int type) {
		// Objects are removed first, while they still belong to the old map; hide picks the map by
		// each object's class, not by mapType.
		for (MapPoint point : points) {
			hide(point);
		}
		for (MapPolyline polyline : polylines) {
			hide(polyline);
		}
		// Only after mapType changes do the visibility checks and show see the new map.
		mapType = type;
		googleMapView.setVisibility(isYandex() ? View.GONE : View.VISIBLE);
		yandexMapView.setVisibility(isYandex() ? View.VISIBLE : View.GONE);
		if (!isYandex()) {
			// Type 1 gives the satellite view and any other non-Yandex type the normal one; for
			// example, 5 shows Google normal.
			googleMap.setMapType(type == 1 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
		}
		for (MapPoint point : points) {
			show(point);
		}
		for (MapPolyline polyline : polylines) {
			show(polyline);
		}
	}

	private void show(MapPoint point) {
		if (isYandex()) {
			// The Mark and the point are linked both ways. mark.tag leads back to the point in the
			// tap and drag callbacks, and point.marker lets hide remove the mark.
			PlainMapView.Mark mark = yandexMapView.addMark(point.latitude, point.longitude, point.label);
			mark.tag = point;
			point.marker = mark;
		} else {
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(point.latitude, point.longitude)).title(point.label));
			marker.setTag(point);
			point.marker = marker;
		}
	}

	private void hide(MapPoint point) {
		// Any marker that is not a Google Marker is handed to the Yandex view.
		if (point.marker instanceof Marker) {
			((Marker) point.marker).remove();
		} else {
			yandexMapView.removeMark((PlainMapView.Mark) point.marker);
		}
	}

	private void show(MapPolyline polyline) {
		if (isYandex()) {
			// The Yandex view takes latitude-longitude pairs; for example, points (55.7, 37.6) and
			// (55.8, 37.7) become {{55.7, 37.6}, {55.8, 37.7}}.
			double[][] line = new double[polyline.points.size()][];
			for (int i = 0; i < line.length; i++) {
				line[i] = new double[] {polyline.points.get(i).latitude, polyline.points.get(i).longitude};
			}
			polyline.line = yandexMapView.addLine(line, polyline.color, polyline.width);
		} else {
			PolylineOptions options = new PolylineOptions().color(polyline.color).width(polyline.width);
			for (GeoPoint point : polyline.points) {
				options.add(new LatLng(point.latitude, point.longitude));
			}
			// The returned map object is kept so that hide can remove it later.
			polyline.line = googleMap.addPolyline(options);
		}
	}

	private void hide(MapPolyline polyline) {
		if (polyline.line instanceof Polyline) {
			((Polyline) polyline.line).remove();
		} else {
			yandexMapView.removeLine((PlainMapView.Line) polyline.line);
		}
	}

	/**
	 * Adds a marker: type 0 a route node, 1 a waypoint with its label.
	 */
	public MapPoint addMarker(double latitude, double longitude, int type, String label) {
		// The point joins the list before it is drawn, so any later setMapType carries it across;
		// the caller keeps the returned object to remove it.
		MapPoint point = new MapPoint(nextId++, latitude, longitude, type, label);
		points.add(point);
		show(point);
		return point;
	}

	public void removeMarker(MapPoint point) {
		// MapPoint does not override equals, so removal matches this very object; hide then takes
		// it off whichever map draws it.
		points.remove(point);
		hide(point);
	}

	public MapPolyline addPolyline(List<GeoPoint> points, int color, int width) {
		// The caller's list is stored as given and read again on every redraw.
		MapPolyline polyline = new MapPolyline(points, color, width);
		polylines.add(polyline);
		show(polyline);
		return polyline;
	}

	public void removePolyline(MapPolyline polyline) {
		polylines.remove(polyline);
		hide(polyline);
	}

	/**
	 * Centres both maps on the point; null leaves them where they are.
	 */
	public void moveTo(GeoPoint point) {
		// Both views move, so after a later setMapType the other map already shows the same
		// centre.
		if (point != null) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(point.latitude, point.longitude)));
			yandexMapView.moveTo(point.latitude, point.longitude);
		}
	}

	/**
	 * Each setter replaces the previous listener, and null turns that event off.
	 */
	public void setOnMapClickListener(MapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(MapClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(MarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setWaypointListener(MarkerClickListener listener) {
		waypointListener = listener;
	}

	public void setOnMarkerDragListener(MarkerClickListener listener) {
		markerDragListener = listener;
	}
}
