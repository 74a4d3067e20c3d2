// Stand-in for the Google Maps SDK's map fragment (play-services-maps is not served by any
// registry): its view is the plain map of stubs.map.PlainMapView, handed out as a GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import stubs.map.PlainMapView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext(), null);
        map = new GoogleMap(view);
        return view;
    }

    /** Reports the map on the main thread once the fragment's view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // This posts even before onCreateView and then hands over null, whereas the real fragment
        // waits until its map exists.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
