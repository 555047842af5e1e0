// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): ImageAnalysisConfig, the settings of an ImageAnalysis; it analyses frames of
// the back camera.
package androidx.camera.core;

public final class ImageAnalysisConfig {
    private ImageAnalysisConfig() {
    }

    CameraX.LensFacing getLensFacing() {
        // Always BACK in this stub; CameraX takes the lens set on its builder.
        return CameraX.LensFacing.BACK;
    }

    public static final class Builder {
        public Builder() {
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig();
        }
    }
}
