// Stand-in for Google Maps' GoogleMapOptions (play-services-maps; its map needs the Google Play services app, which
// is not here): the camera a new map view starts with.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Only the camera is kept here, and getCamera is package-level; the real GoogleMapOptions is
 * public-facing Parcelable and also carries map type, UI controls, gestures and zoom limits.
 */
public final class GoogleMapOptions {
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ZOOM = "zoom";
    private static final String TILT = "tilt";

    private CameraPosition camera;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    /**
     * The camera given, or null.
     */
    CameraPosition getCamera() {
        return camera;
    }

    /**
     * The options as fragment arguments, so they outlive the fragment's recreation.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (camera != null) {
            bundle.putDouble(LATITUDE, camera.target.latitude);
            bundle.putDouble(LONGITUDE, camera.target.longitude);
            bundle.putFloat(ZOOM, camera.zoom);
            bundle.putFloat(TILT, camera.tilt);
        }
        return bundle;
    }

    static GoogleMapOptions fromBundle(Bundle bundle) {
        GoogleMapOptions options = new GoogleMapOptions();
        if (bundle != null && bundle.containsKey(LATITUDE)) {
            options.camera(new CameraPosition(
                    new LatLng(bundle.getDouble(LATITUDE), bundle.getDouble(LONGITUDE)),
                    bundle.getFloat(ZOOM), bundle.getFloat(TILT)));
        }
        return options;
    }
}
