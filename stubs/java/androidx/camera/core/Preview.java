// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): Preview, hands out the SurfaceTexture the bound camera draws its preview into,
// once the camera has started.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public class Preview extends UseCase {
    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;
    private PreviewOutput output;

    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    /**
     * Only the texture here; CameraX's PreviewOutput also gives texture size and rotation.
     */
    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    public Preview(PreviewConfig config) {
        this.config = config;
    }

    /**
     * Told of each new preview texture; a listener set after the camera started hears of the
     * current one at once.
     */
    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
        if (listener != null && output != null) {
            listener.onUpdated(output);
        }
    }

    @Override
    CameraX.LensFacing lensFacing() {
        return config.getLensFacing();
    }

    @Override
    void onCameraStarted(SurfaceTexture previewTexture) {
        output = new PreviewOutput(previewTexture);
        if (listener != null) {
            listener.onUpdated(output);
        }
    }
}
