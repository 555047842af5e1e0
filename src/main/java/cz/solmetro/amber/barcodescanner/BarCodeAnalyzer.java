/*
 * Runs barcode detection on camera frames and passes each detected list to a callback. analyze
 * copies the frame's first plane into a buffer of its own, describes it to the detector with the
 * frame size and rotation, and starts an asynchronous detection. The volatile busy flag is set
 * before detection starts and cleared by either listener, so at most one detection runs and frames
 * arriving meanwhile are dropped rather than queued.
 */
package cz.solmetro.amber.barcodescanner;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;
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
        if (busy || image == null || image.getPlanes().length == 0) {
            return;
        }
        busy = true;

        // The Y plane leads the frame's bytes; the detector reads the luminance only, so the frame
        // is described as NV21. The image is closed once this returns, so its bytes are copied first.
        ByteBuffer source = image.getPlanes()[0].getBuffer().duplicate();
        ByteBuffer luminance = ByteBuffer.allocate(source.remaining());
        luminance.put(source);
        // Rewound so the detector reads from the first copied byte and not from the end where put
        // left the position.
        luminance.rewind();
        // Rotation is passed as rotationDegrees / 90, turning 0, 90, 180 and 270 into 0 to 3, the
        // values of the metadata's rotation constants.
        FirebaseVisionImage visionImage = FirebaseVisionImage.fromByteBuffer(
                luminance,
                new FirebaseVisionImageMetadata.Builder()
                        .setWidth(image.getWidth())
                        .setHeight(image.getHeight())
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setRotation(rotationDegrees / 90)
                        .build());
        detector.detectInImage(visionImage)
                .addOnSuccessListener(barcodes -> {
                    // busy is cleared before the callback runs, so a new frame can start detecting
                    // while the callback is still handling this result.
                    busy = false;
                    onBarcodes.invoke(barcodes);
                })
                .addOnFailureListener(e -> busy = false);
    }
}
