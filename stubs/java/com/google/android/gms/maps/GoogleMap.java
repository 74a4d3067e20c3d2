// Stand-in for the Google Maps SDK (see SupportMapFragment): the map's markers, lines, camera,
// map type and listeners over the plain map view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import stubs.map.PlainMapView;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * Only the drag-end callback exists here; the real listener also has onMarkerDragStart and
     * onMarkerDrag.
     */
    public interface OnMarkerDragListener {
        void onMarkerDragEnd(Marker marker);
    }

    private final PlainMapView view;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(PlainMapView view) {
        this.view = view;
        setMapType(MAP_TYPE_NORMAL);
        view.setListener(new PlainMapView.Listener() {
            @Override
            public void onTap(double latitude, double longitude) {
                if (mapClickListener != null) mapClickListener.onMapClick(new LatLng(latitude, longitude));
            }

            @Override
            public void onLongPress(double latitude, double longitude) {
                if (mapLongClickListener != null) mapLongClickListener.onMapLongClick(new LatLng(latitude, longitude));
            }

            @Override
            public void onMarkTap(PlainMapView.Mark mark) {
                // The listener's boolean is ignored, whereas on false the real map centres on the
                // marker and opens its info window.
                if (markerClickListener != null) markerClickListener.onMarkerClick((Marker) mark.tag);
            }

            @Override
            public void onMarkDragged(PlainMapView.Mark mark) {
                if (markerDragListener != null) markerDragListener.onMarkerDragEnd((Marker) mark.tag);
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        PlainMapView.Mark mark = view.addMark(options.position.latitude, options.position.longitude, options.title);
        Marker marker = new Marker(view, mark);
        mark.tag = marker;
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        double[][] points = new double[options.points.size()][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[] {options.points.get(i).latitude, options.points.get(i).longitude};
        }
        return new Polyline(view, view.addLine(points, options.color, options.width));
    }

    public void moveCamera(CameraUpdate update) {
        view.moveTo(update.target.latitude, update.target.longitude);
    }

    /** Normal maps show a light green background, satellite maps a dark green one. */
    public void setMapType(int type) {
        // Only a background colour changes, whereas the real map swaps tiles; every type except
        // satellite looks normal here.
        view.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF2E5D34 : 0xFFE3EEDC);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }
}
