// Stand-in for Firebase ML Kit Vision, com.google.firebase:firebase-ml-vision (not served by a registry): FirebaseVisionBarcodeDetector, finds the barcodes in an image with ZXing
// (every format it reads, several codes per image, upright or turned a quarter).
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no close, unlike ML Kit's detector, which is Closeable.
 */
public class FirebaseVisionBarcodeDetector {
    /**
     * Stand-in internal: made by FirebaseVision.getVisionBarcodeDetector.
     */
    public FirebaseVisionBarcodeDetector() {
    }

    /**
     * Decodes on the calling thread and returns a finished task: the barcodes found (none gives
     * an empty list), or the failure. Its listeners run on the main thread, as usual for tasks.
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        try {
            return Tasks.forResult(detect(image.getBitmap()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static List<FirebaseVisionBarcode> detect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        List<Result> results = decodeAll(source);
        if (results.isEmpty()) {
            // 1D codes are read along rows, so a code standing on end is tried turned a quarter.
            results = decodeAll(turnedQuarter(source));
        }
        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(new FirebaseVisionBarcode(result));
        }
        return barcodes;
    }

    /**
     * Every code ZXing finds, each format and text once.
     */
    private static List<Result> decodeAll(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        Map<String, Result> unique = new LinkedHashMap<>();
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : found) {
                unique.putIfAbsent(result.getBarcodeFormat() + ":" + result.getText(), result);
            }
        } catch (NotFoundException e) {
            // no code in this image
        }
        return new ArrayList<>(unique.values());
    }

    private static LuminanceSource turnedQuarter(LuminanceSource source) {
        int width = source.getWidth();
        int height = source.getHeight();
        byte[] matrix = source.getMatrix();
        byte[] turned = new byte[matrix.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = matrix[y * width + x];
            }
        }
        return new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false);
    }
}
