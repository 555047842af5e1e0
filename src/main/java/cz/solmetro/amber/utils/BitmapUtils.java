/*
 * Turns a blob's unique name into a downscaled Bitmap. decodeSampledBitmapFromFile opens the blob
 * through BlobArticle and first decodes only its bounds. calculateInSampleSize then picks a
 * power-of-two step, and a second, fresh stream is decoded at that step. Every failure, from a
 * null name to an IO or decode error, ends as null instead of an exception.
 */
package cz.solmetro.amber.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.io.BlobArticle;

import java.io.InputStream;

/**
 * Decodes blob images at reduced size, so thumbnails do not load whole photos into memory.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A square request, e.g. 196 gives 196x196.
     */
    public static Bitmap decodeSampledBitmapFromFile(String blobUniqueName, int reqSize) {
        return decodeSampledBitmapFromFile(blobUniqueName, reqSize, reqSize);
    }

    /**
     * Reads the blob file of the given unique name twice: once for the bounds and once decoded
     * with the largest power-of-two sample size that keeps both sides at least the requested
     * size. Null when the file is missing or not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String blobUniqueName, int reqWidth, int reqHeight) {
        if (blobUniqueName == null) {
            return null;
        }
        try {
            BlobArticle article = new BlobArticle(Application::getInstance, blobUniqueName);
            if (!article.exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the stream, which is why the pixels are read from a second
            // stream opened by article.get().
            try (InputStream in = article.get()) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // BitmapFactory leaves outWidth and outHeight non-positive when the data is not a
            // decodable image, and that case ends here as null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            // This must be reset, or the second decode would again return only bounds and a null
            // bitmap.
            options.inJustDecodeBounds = false;
            try (InputStream in = article.get()) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * E.g. 4000x3000 for 196x196 gives 8 (500x375).
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative request keeps the full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // The step doubles only while the next halving still meets both sizes: for 4000x3000 and
        // 196, a step of 16 is refused because 3000 / 16 = 187 is under 196.
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
