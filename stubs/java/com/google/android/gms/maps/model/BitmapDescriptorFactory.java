// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps; its map needs the Google Play services
// app, which is not here): makes marker images from a hue or a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_AZURE = 210.0f;

    private BitmapDescriptorFactory() {
    }

    /**
     * The default pin in a hue from [0, 360); any other hue throws IllegalArgumentException.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        // This works before any map exists; the real factory throws until the Maps SDK is
        // initialized.
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) {
            throw new IllegalArgumentException("No resource id");
        }
        return new BitmapDescriptor(0.0f, resourceId);
    }
}
