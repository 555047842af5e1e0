// Stand-in for Firebase ML Kit Vision, com.google.firebase:firebase-ml-vision (not served by a registry): FirebaseVision, where the detectors come from.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;

public class FirebaseVision {
    private static final FirebaseVision INSTANCE = new FirebaseVision();

    private FirebaseVision() {
    }

    /**
     * Needs no initialised FirebaseApp, unlike the real getInstance.
     */
    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    /**
     * A detector for barcodes of every format.
     */
    public FirebaseVisionBarcodeDetector getVisionBarcodeDetector() {
        return new FirebaseVisionBarcodeDetector();
    }
}
