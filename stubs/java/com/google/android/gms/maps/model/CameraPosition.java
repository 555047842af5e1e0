// Stand-in for Google Maps' CameraPosition (play-services-maps; its map needs the Google Play services app, which
// is not here): where the map camera looks (target), how close (zoom) and how tilted (tilt, degrees).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;

    /**
     * Takes no bearing, unlike Google Maps' CameraPosition, whose constructor and Builder also
     * carry a bearing in degrees; a position here has only target, zoom and tilt.
     */
    public CameraPosition(LatLng target, float zoom, float tilt) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        if (tilt < 0.0f || tilt > 90.0f) {
            throw new IllegalArgumentException("Tilt needs to be between 0 and 90 inclusive: " + tilt);
        }
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target)
                && Float.floatToIntBits(zoom) == Float.floatToIntBits(other.zoom)
                && Float.floatToIntBits(tilt) == Float.floatToIntBits(other.tilt);
    }

    @Override
    public int hashCode() {
        return (target.hashCode() * 31 + Float.hashCode(zoom)) * 31 + Float.hashCode(tilt);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt);
        }
    }
}
