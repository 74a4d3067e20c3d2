// Stand-in for the Google Maps SDK (see SupportMapFragment): a marker on the plain map.
package com.google.android.gms.maps.model;

import stubs.map.PlainMapView;

public final class Marker {
    private final PlainMapView view;
    private final PlainMapView.Mark mark;
    private Object tag;

    public Marker(PlainMapView view, PlainMapView.Mark mark) {
        this.view = view;
        this.mark = mark;
    }

    public LatLng getPosition() {
        return new LatLng(mark.latitude, mark.longitude);
    }

    public void remove() {
        view.removeMark(mark);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
