// Stand-in for the Google Maps SDK (see SupportMapFragment): a line on the plain map.
package com.google.android.gms.maps.model;

import stubs.map.PlainMapView;

public final class Polyline {
    private final PlainMapView view;
    private final PlainMapView.Line line;

    public Polyline(PlainMapView view, PlainMapView.Line line) {
        this.view = view;
        this.line = line;
    }

    public void remove() {
        view.removeLine(line);
    }
}
