// Stand-in for the old CameraX API, androidx.camera:camera-core 1.0.0-alpha (not served by a registry): ImageAnalysis, passes each frame of the bound camera to its analyzer on the
// main thread, together with how far the frame is turned from upright; frames come only while a camera runs.
package androidx.camera.core;

import android.graphics.ImageFormat;

import java.nio.ByteBuffer;

public class ImageAnalysis extends UseCase {
    private final ImageAnalysisConfig config;
    private Analyzer analyzer;

    public interface Analyzer {
        /**
         * The image is closed after this returns.
         */
        void analyze(ImageProxy image, int rotationDegrees);
    }

    public ImageAnalysis(ImageAnalysisConfig config) {
        this.config = config;
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    CameraX.LensFacing lensFacing() {
        return config.getLensFacing();
    }

    @Override
    void onFrame(byte[] nv21, int width, int height, int rotationDegrees) {
        Analyzer current = analyzer;
        if (current == null) {
            return;
        }
        // The planes wrap the preview callback's own array, while CameraX's ImageAnalysis reads
        // frames from an ImageReader.
        Nv21Image image = new Nv21Image(nv21, width, height);
        try {
            current.analyze(image, rotationDegrees);
        } finally {
            image.close();
        }
    }

    /**
     * An NV21 frame (the Y plane, then V and U interleaved) seen as YUV_420_888: the U and V
     * planes share the interleaved bytes with a pixel stride of 2.
     */
    private static final class Nv21Image implements ImageProxy {
        private final int width;
        private final int height;
        private PlaneProxy[] planes;

        Nv21Image(byte[] nv21, int width, int height) {
            this.width = width;
            this.height = height;
            int ySize = width * height;
            int chromaSize = Math.max(0, Math.min(nv21.length - ySize, ySize / 2) - 1);
            this.planes = new PlaneProxy[]{
                    new Plane(ByteBuffer.wrap(nv21, 0, Math.min(ySize, nv21.length)).slice(), 1, width),
                    new Plane(ByteBuffer.wrap(nv21, Math.min(ySize + 1, nv21.length), chromaSize).slice(), 2, width),
                    new Plane(ByteBuffer.wrap(nv21, Math.min(ySize, nv21.length), chromaSize).slice(), 2, width)
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        /**
         * Throws IllegalStateException once the image is closed.
         */
        @Override
        public PlaneProxy[] getPlanes() {
            if (planes == null) {
                throw new IllegalStateException("Image is already closed");
            }
            return planes;
        }

        @Override
        public void close() {
            planes = null;
        }
    }

    private static final class Plane implements ImageProxy.PlaneProxy {
        private final ByteBuffer buffer;
        private final int pixelStride;
        private final int rowStride;

        Plane(ByteBuffer buffer, int pixelStride, int rowStride) {
            this.buffer = buffer.asReadOnlyBuffer();
            this.pixelStride = pixelStride;
            this.rowStride = rowStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }
    }
}
