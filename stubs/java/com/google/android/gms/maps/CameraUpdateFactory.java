// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps; its map needs the Google Play services app,
// which is not here): makes camera moves to a point, to a point and zoom, or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * These factory methods can be called at any time here. The real factory throws until the maps SDK
 * is initialised, either by a created map or by MapsInitializer.
 */
public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    /**
     * Keeps zoom and tilt.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, current.zoom, current.tilt));
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(latLng, clampZoom(zoom), current.tilt));
    }

    /**
     * The greatest zoom at which the bounds fit inside the view less padding px on each side,
     * centred on them and untilted. Throws IllegalStateException while the map view has no size
     * (before its layout), as the real map does.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                        + " Most likely, layout has not yet occurred for the map view.");
            }
            double north = Projection.worldY(bounds.northeast.latitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double spanX = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
            if (spanX < 0) {
                spanX += 1.0;
            }
            double spanY = south - north;
            double tile = Projection.TILE_DP * density;
            double availableWidth = Math.max(1, width - 2 * padding);
            double availableHeight = Math.max(1, height - 2 * padding);
            double zoomX = spanX > 0 ? log2(availableWidth / (spanX * tile)) : MAX_ZOOM;
            double zoomY = spanY > 0 ? log2(availableHeight / (spanY * tile)) : MAX_ZOOM;
            LatLng target = new LatLng(Projection.latitudeOf((north + south) / 2.0), bounds.getCenter().longitude);
            return new CameraPosition(target, clampZoom((float) Math.min(zoomX, zoomY)), 0.0f);
        });
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
