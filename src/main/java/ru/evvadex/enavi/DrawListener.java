package ru.evvadex.enavi;

public interface DrawListener {
    /**
     * hasRoute reports whether a route with points was loaded.
     */
    void onRouteChanged(boolean hasRoute);
    /**
     * edge is 0 north, 1 west, 2 south, 3 east.
     */
    void onEdgeReached(int edge);
}
