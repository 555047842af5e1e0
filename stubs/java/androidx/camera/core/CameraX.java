// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): CameraX,
// binds previews and image analyses to a lifecycle. While the lifecycle is started, the device camera of the wanted
// lens runs through android.hardware.Camera: its preview goes into the Preview's SurfaceTexture and its NV21 preview
// frames go to the ImageAnalysis analyzers. Without such a camera nothing runs and no frame comes.
package androidx.camera.core;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only bindToLifecycle: CameraX also has unbind and unbindAll, so here use cases leave only
 * when the owner is destroyed. Frames come from the deprecated android.hardware.Camera, while
 * CameraX runs on Camera2.
 */
@SuppressWarnings("deprecation")
public final class CameraX {
    private static final String TAG = "CameraX";
    private static final Map<LifecycleOwner, Session> SESSIONS = new HashMap<>();

    public enum LensFacing {
        FRONT,
        BACK
    }

    private CameraX() {
    }

    /**
     * The use cases run while the owner is started (at once if it already is) and are unbound when
     * it is destroyed. Must be called on the main thread.
     */
    public static void bindToLifecycle(LifecycleOwner owner, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind to a destroyed lifecycle");
        }
        Session session = SESSIONS.get(owner);
        if (session == null) {
            session = new Session(owner);
            SESSIONS.put(owner, session);
            session.add(Arrays.asList(useCases));
            owner.getLifecycle().addObserver(session);
        } else {
            session.add(Arrays.asList(useCases));
        }
    }

    /**
     * The use cases bound to one lifecycle and the camera that serves them.
     */
    private static final class Session implements LifecycleEventObserver {
        private final LifecycleOwner owner;
        private final List<UseCase> useCases = new ArrayList<>();
        private Camera camera;
        private SurfaceTexture texture;
        private boolean started;

        Session(LifecycleOwner owner) {
            this.owner = owner;
        }

        void add(List<UseCase> added) {
            for (UseCase useCase : added) {
                if (!useCases.contains(useCase)) {
                    useCases.add(useCase);
                }
            }
            if (started) {
                stop();
                start();
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                start();
            } else if (event == Lifecycle.Event.ON_STOP) {
                stop();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                stop();
                source.getLifecycle().removeObserver(this);
                SESSIONS.remove(owner);
            }
        }

        private void start() {
            started = true;
            if (useCases.isEmpty()) {
                return;
            }
            LensFacing facing = useCases.get(0).lensFacing();
            for (UseCase useCase : useCases) {
                if (useCase instanceof Preview) {
                    facing = useCase.lensFacing();
                }
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = findCamera(facing, info);
            // A missing camera only logs here and leaves the use cases idle, while CameraX throws
            // IllegalArgumentException from bindToLifecycle when no camera has the lens.
            if (cameraId < 0) {
                Log.w(TAG, "No camera facing " + facing + "; no frames will come");
                return;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot open camera " + cameraId, e);
                camera = null;
                return;
            }
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            Camera.Size size = camera.getParameters().getPreviewSize();
            final int width = size != null ? size.width : 0;
            final int height = size != null ? size.height : 0;
            final int rotation = frameRotation(info);
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - rotation) % 360 : rotation);

            texture = new SurfaceTexture(false);
            try {
                camera.setPreviewTexture(texture);
            } catch (IOException e) {
                Log.e(TAG, "Cannot show the camera preview", e);
            }
            if (width > 0 && height > 0) {
                camera.setPreviewCallback((data, unused) -> {
                    for (UseCase useCase : new ArrayList<>(useCases)) {
                        useCase.onFrame(data, width, height, rotation);
                    }
                });
            }
            camera.startPreview();
            for (UseCase useCase : useCases) {
                useCase.onCameraStarted(texture);
            }
        }

        private void stop() {
            started = false;
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            texture = null;
        }

        /**
         * How far a frame is turned from upright on the owner's display, e.g. 90 for a back
         * camera mounted at 90 degrees in a phone held upright.
         */
        private int frameRotation(Camera.CameraInfo info) {
            int displayDegrees = 0;
            if (owner instanceof Activity) {
                displayDegrees = ((Activity) owner).getWindowManager().getDefaultDisplay().getRotation() * 90;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return (info.orientation + displayDegrees) % 360;
            }
            return (info.orientation - displayDegrees + 360) % 360;
        }

        private static int findCamera(LensFacing facing, Camera.CameraInfo info) {
            int wanted = facing == LensFacing.FRONT
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT
                    : Camera.CameraInfo.CAMERA_FACING_BACK;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    return i;
                }
            }
            return -1;
        }
    }
}
