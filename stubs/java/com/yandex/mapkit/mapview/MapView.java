// Stand-in for the Yandex MapKit map view (not served by any registry): the plain map of
// stubs.map.PlainMapView on a light yellow background.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.util.AttributeSet;

import stubs.map.PlainMapView;

public class MapView extends PlainMapView {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFF3C4);
    }
}
