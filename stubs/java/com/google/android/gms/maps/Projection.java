// Stand-in for Google Maps' Projection (play-services-maps; its map needs the Google Play services app, which is
// not here): turns positions into screen pixels and back for one camera and view size, using the Web Mercator
// projection with 256 dp tiles (the world is 256 dp wide at zoom 0 and doubles with each zoom step).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double scale;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        // Only the target and zoom shape this projection; the camera's tilt is ignored, whereas
        // the real map projects in perspective when tilted.
        this.scale = worldSize(camera.zoom, density);
    }

    /**
     * Example: at zoom 0 on a 1.0-density screen, a point 90 degrees east of the camera target on
     * the equator is 64 px right of the view centre.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(screenX(location)), (int) Math.round(screenY(location)));
    }

    /**
     * The horizontal pixel of a position; of the world's copies side by side, the one nearest the
     * camera target is used.
     */
    double screenX(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        dx -= Math.floor(dx + 0.5);
        return width / 2.0 + dx * scale;
    }

    double screenY(LatLng location) {
        return height / 2.0 + (worldY(location.latitude) - worldY(camera.target.latitude)) * scale;
    }

    /**
     * The real Projection has a public fromScreenLocation taking a Point; here it is package-level
     * and takes doubles.
     */
    LatLng fromScreenLocation(double x, double y) {
        double worldX = worldX(camera.target.longitude) + (x - width / 2.0) / scale;
        double worldY = worldY(camera.target.latitude) + (y - height / 2.0) / scale;
        worldY = Math.max(0.0, Math.min(1.0, worldY));
        return new LatLng(latitudeOf(worldY), worldX * 360.0 - 180.0);
    }

    /**
     * Metres one pixel spans at a latitude.
     */
    double metresPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2.0 * Math.PI * 6378137.0 / scale;
    }

    /**
     * The world's width in pixels at a zoom.
     */
    static double worldSize(float zoom, float density) {
        return TILE_DP * density * Math.pow(2.0, zoom);
    }

    /**
     * Longitude as a fraction of the world's width, 0 at -180 and 1 at 180.
     */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /**
     * Latitude as a fraction of the world's height, 0 at the top (about 85 N), 1 at the bottom.
     */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * worldY))));
    }
}
