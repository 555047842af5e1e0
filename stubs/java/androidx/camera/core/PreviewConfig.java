// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): PreviewConfig, which lens a Preview shows.
package androidx.camera.core;

/**
 * Only the lens is kept; CameraX's also sets target resolution and rotation.
 */
public final class PreviewConfig {
    private final CameraX.LensFacing lensFacing;

    private PreviewConfig(CameraX.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    CameraX.LensFacing getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;

        public Builder() {
        }

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public PreviewConfig build() {
            return new PreviewConfig(lensFacing);
        }
    }
}
