// Stand-in for Google Maps' MarkerOptions (play-services-maps; its map needs the Google Play services app, which is
// not here): what a marker is made from: position, title, snippet, draggability and icon.
package com.google.android.gms.maps.model;

/**
 * Holds no anchor, alpha, rotation, visibility or z-index, all of which Google Maps' MarkerOptions
 * also carries.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private String snippet;
    private boolean draggable;
    private BitmapDescriptor icon;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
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

    /**
     * Null when no icon was given; the map then shows the default red pin.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
