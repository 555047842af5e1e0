package cz.solmetro.amber.barcodescanner;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Camera frame analyzer that looks for barcodes with the on-device detector and hands each
 * frame's barcodes to the callback (on the main thread, where the detector reports). While one
 * frame is being detected, further frames are skipped.
 */
public class BarCodeAnalyzer implements ImageAnalysis.Analyzer {

    private final Function1<List<FirebaseVisionBarcode>, Unit> onBarcodes;
    private final FirebaseVisionBarcodeDetector detector;
    private volatile boolean busy;

    public BarCodeAnalyzer(Function1<List<FirebaseVisionBarcode>, Unit> onBarcodes) {
        this.onBarcodes = onBarcodes;
        this.detector = FirebaseVision.getInstance().getVisionBarcodeDetector();
    }

    @Override
    public void analyze(ImageProxy image, int rotationDegrees) {
        if (busy || image == null || image.getImage() == null) {
            return;
        }
        busy = true;

        FirebaseVisionImage visionImage = FirebaseVisionImage.fromMediaImage(image.getImage(), rotation(rotationDegrees));
        detector.detectInImage(visionImage)
                .addOnSuccessListener(barcodes -> {
                    busy = false;
                    onBarcodes.invoke(barcodes);
                })
                .addOnFailureListener(e -> busy = false);
    }

    private static int rotation(int degrees) {
        switch (degrees) {
            case 90:
                return FirebaseVisionImageMetadata.ROTATION_90;
            case 180:
                return FirebaseVisionImageMetadata.ROTATION_180;
            case 270:
                return FirebaseVisionImageMetadata.ROTATION_270;
            default:
                return FirebaseVisionImageMetadata.ROTATION_0;
        }
    }
}
