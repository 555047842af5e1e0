// Stand-in for Firebase ML Kit Vision, com.google.firebase:firebase-ml-vision (not served by a registry): FirebaseVisionImage, an image for a detector, from an upright bitmap or from
// NV21/YV12 camera bytes (only their luminance, the first width x height bytes, is used).
package com.google.firebase.ml.vision.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Only fromBitmap and fromByteBuffer; ML Kit's FirebaseVisionImage also makes images from a byte
 * array, a media Image and a file path.
 */
public class FirebaseVisionImage {
    private final Bitmap bitmap;
    private final byte[] luminance;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(Bitmap bitmap, byte[] luminance, FirebaseVisionImageMetadata metadata) {
        this.bitmap = bitmap;
        this.luminance = luminance;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("bitmap");
        }
        return new FirebaseVisionImage(bitmap, null, null);
    }

    /**
     * Copies the luminance from the buffer's position on; the buffer needs at least width x
     * height bytes left, else IllegalArgumentException.
     */
    public static FirebaseVisionImage fromByteBuffer(ByteBuffer buffer, FirebaseVisionImageMetadata metadata) {
        int size = metadata.getWidth() * metadata.getHeight();
        if (buffer.remaining() < size) {
            throw new IllegalArgumentException("Buffer holds " + buffer.remaining() + " bytes, the image needs " + size);
        }
        byte[] luminance = new byte[size];
        buffer.duplicate().get(luminance);
        return new FirebaseVisionImage(null, luminance, metadata);
    }

    /**
     * The image upright: the bitmap given, or a greyscale bitmap of the camera bytes turned by the
     * metadata's rotation.
     */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        int quarterTurns = metadata.getRotation();
        boolean swap = quarterTurns % 2 == 1;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int outX;
                int outY;
                switch (quarterTurns) {
                    case FirebaseVisionImageMetadata.ROTATION_90:
                        outX = height - 1 - y;
                        outY = x;
                        break;
                    case FirebaseVisionImageMetadata.ROTATION_180:
                        outX = width - 1 - x;
                        outY = height - 1 - y;
                        break;
                    case FirebaseVisionImageMetadata.ROTATION_270:
                        outX = y;
                        outY = width - 1 - x;
                        break;
                    default:
                        outX = x;
                        outY = y;
                        break;
                }
                int grey = luminance[y * width + x] & 0xFF;
                pixels[outY * outWidth + outX] = 0xFF000000 | (grey << 16) | (grey << 8) | grey;
            }
        }
        return Bitmap.createBitmap(pixels, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }
}
