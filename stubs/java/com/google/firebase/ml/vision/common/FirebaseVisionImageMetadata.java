// Stand-in for Firebase ML Kit Vision, com.google.firebase:firebase-ml-vision (not served by a registry): FirebaseVisionImageMetadata, the size, pixel format and rotation of raw image
// bytes.
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

public class FirebaseVisionImageMetadata {
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;
    public static final int IMAGE_FORMAT_YV12 = ImageFormat.YV12;

    /** Rotations: how far the image must be turned clockwise to stand upright, in quarter turns. */
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    private FirebaseVisionImageMetadata(int width, int height, int format, int rotation) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private int width;
        private int height;
        private int format = -1;
        private int rotation = ROTATION_0;

        public Builder() {
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * IMAGE_FORMAT_NV21 or IMAGE_FORMAT_YV12; anything else throws IllegalArgumentException.
         */
        public Builder setFormat(int format) {
            if (format != IMAGE_FORMAT_NV21 && format != IMAGE_FORMAT_YV12) {
                throw new IllegalArgumentException("Unsupported image format: " + format);
            }
            this.format = format;
            return this;
        }

        public Builder setRotation(int rotation) {
            if (rotation < ROTATION_0 || rotation > ROTATION_270) {
                throw new IllegalArgumentException("Invalid rotation: " + rotation);
            }
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            if (width <= 0 || height <= 0 || format == -1) {
                throw new IllegalArgumentException("Width, height and format are required");
            }
            return new FirebaseVisionImageMetadata(width, height, format, rotation);
        }
    }
}
