// Stand-in for Google Maps' Marker (play-services-maps; its map needs the Google Play services app, which is not
// here): a marker placed on a map; it keeps its position, title and snippet and asks its map to redraw, to open or
// close its info window and to drop it. Markers are equal only to themselves.
package com.google.android.gms.maps.model;

/**
 * Has no setTitle, setSnippet, setTag or getId, unlike Google Maps' Marker; title and snippet stay
 * as the options gave them.
 */
public final class Marker {
    private final Host host;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final boolean draggable;
    private boolean infoWindowShown;
    private boolean removed;

    /**
     * Stand-in internal: what a marker needs from the map that holds it.
     */
    public interface Host {
        void markerChanged(Marker marker);

        void markerRemoved(Marker marker);

        /**
         * Opens the marker's info window, closing any other; false if no window can be shown.
         */
        boolean showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    /**
     * Stand-in internal: made by the map's addMarker.
     */
    public Marker(MarkerOptions options, Host host) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        if (!removed) {
            host.markerChanged(this);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        if (!removed && host.showInfoWindow(this)) {
            infoWindowShown = true;
        }
    }

    public void hideInfoWindow() {
        if (infoWindowShown) {
            infoWindowShown = false;
            host.hideInfoWindow(this);
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /**
     * Takes the marker off its map; later calls on it change nothing on the map.
     */
    public void remove() {
        if (!removed) {
            hideInfoWindow();
            removed = true;
            host.markerRemoved(this);
        }
    }
}
