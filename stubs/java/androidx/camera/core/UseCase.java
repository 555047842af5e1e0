// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): UseCase, something bound to the camera's lifecycle through
// CameraX.bindToLifecycle: a preview or an image analysis.
package androidx.camera.core;

import android.graphics.SurfaceTexture;

public abstract class UseCase {
    UseCase() {
    }

    /**
     * The lens this use case wants; BACK unless its config says otherwise.
     */
    abstract CameraX.LensFacing lensFacing();

    /**
     * The camera has started and draws its preview into the texture.
     */
    void onCameraStarted(SurfaceTexture previewTexture) {
    }

    /**
     * A camera frame: NV21 bytes of the given size, turned by rotationDegrees from upright.
     */
    void onFrame(byte[] nv21, int width, int height, int rotationDegrees) {
    }
}
