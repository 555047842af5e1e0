// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): ImageProxy, one camera frame handed to an ImageAnalysis.Analyzer: YUV_420_888
// planes (Y, U, V) over the frame's bytes.
package androidx.camera.core;

import java.nio.ByteBuffer;

/**
 * CameraX's ImageProxy also gives timestamp and crop rectangle.
 */
public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getPixelStride();

        int getRowStride();
    }

    /**
     * android.graphics.ImageFormat.YUV_420_888.
     */
    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    @Override
    void close();
}
