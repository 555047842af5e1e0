/*
 * Forwards every call to a StandardArticle over the BlobRepository except save, which for an image
 * content type reads the whole stream into memory and stores the bytes that compressed returns.
 * compressed reads the image bounds, asks rotation for the EXIF turn, picks a power-of-two sample
 * size that stays at or above the limit, then scales and rotates with one Matrix and compresses. A
 * failure to decode or compress returns the original bytes, so a bad image is stored as given
 * instead of being refused.
 */
package cz.solmetro.amber.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.utils.Size;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * Content of a blob that is being created (its Blob entity may not be saved yet), stored in the
 * BlobRepository under the unique name. Saving a JPEG, PNG or WebP image turns it upright (by its
 * EXIF orientation), shrinks it to fit the maximum size and compresses it with the quality
 * (0 - 100, used by JPEG and WebP); the smaller of the original and the compressed form is kept
 * when nothing had to be turned or shrunk. Any other content, or an image that cannot be decoded,
 * is stored unchanged.
 */
public final class ProbablyNewBlobArticle implements Article {

    private final Article origin;
    /**
     * Only decides whether and how save transforms the bytes; it is not stored with the file.
     */
    private final String contentType;
    /**
     * May be null; width and height map null to 0, which limit turns into no bound.
     */
    private final Size maxSize;
    private final int quality;

    public ProbablyNewBlobArticle(final Value<? extends Context> context, final String uniqueName,
                                  final String contentType, final int quality) {
        this(context, uniqueName, contentType, null, quality);
    }

    /**
     * A null maximum size, or one with a side of zero or less, keeps the image size.
     */
    public ProbablyNewBlobArticle(final Value<? extends Context> context, final String uniqueName,
                                  final String contentType, final Size maxSize, final int quality) {
        this.origin = new StandardArticle(new BlobRepository(context), uniqueName);
        this.contentType = contentType;
        this.maxSize = maxSize;
        // Clamped to the range compress accepts, so 150 becomes 100 and -5 becomes 0.
        this.quality = Math.max(0, Math.min(100, quality));
    }

    @Override
    public String name() throws Exception {
        return this.origin.name();
    }

    @Override
    public boolean exists() throws Exception {
        return this.origin.exists();
    }

    @Override
    public InputStream get() throws Exception {
        return this.origin.get();
    }

    @Override
    public void save(final InputStream content) throws Exception {
        final Bitmap.CompressFormat format = format();
        // Non-image content streams straight through without being held in memory.
        if (format == null) {
            this.origin.save(content);
            return;
        }
        // The whole image is buffered because it is decoded twice and may be returned unchanged.
        final byte[] original = bytes(content);
        this.origin.save(new ByteArrayInputStream(compressed(original, format)));
    }

    @Override
    public void delete() throws Exception {
        this.origin.delete();
    }

    @Override
    public Uri uri() throws Exception {
        return this.origin.uri();
    }

    private Bitmap.CompressFormat format() {
        // Matching ignores case, so "IMAGE/JPEG" is also recompressed; a null type is stored
        // unchanged.
        final String type = this.contentType == null ? "" : this.contentType.toLowerCase(Locale.ROOT);
        switch (type) {
            case "image/jpeg":
            case "image/jpg":
            case "image/pjpeg":
                return Bitmap.CompressFormat.JPEG;
            case "image/png":
                return Bitmap.CompressFormat.PNG;
            case "image/webp":
                return Bitmap.CompressFormat.WEBP;
            default:
                return null;
        }
    }

    private byte[] compressed(final byte[] original, final Bitmap.CompressFormat format) throws Exception {
        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read and no pixels are allocated; data that
        // cannot be decoded leaves a non-positive width or height.
        BitmapFactory.decodeByteArray(original, 0, original.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return original;
        }
        final int degrees = rotation(original);
        final boolean sideways = degrees == 90 || degrees == 270;
        // The limit applies to the upright image, so it is swapped for a sideways one.
        final int maxWidth = limit(sideways ? height(this.maxSize) : width(this.maxSize));
        final int maxHeight = limit(sideways ? width(this.maxSize) : height(this.maxSize));

        // Decoding at a power-of-two reduction saves memory; the exact size is set below.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halving continues only while both halved sides still reach their limits. For 4000x3000
        // and limits of 1000x1000, 2000x1500 passes and 1000x750 fails on height, so inSampleSize
        // stays 2. With no limit the loop never runs.
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        // The real decode; if it fails, the original bytes are kept.
        Bitmap bitmap = BitmapFactory.decodeByteArray(original, 0, original.length, options);
        if (bitmap == null) {
            return original;
        }
        // Sampling never goes below the limit, so scale finishes the fit: 2000x1500 against
        // 1000x1000 gives min(0.5, 0.667) = 0.5, ending at 1000x750. Capping at 1 means small
        // images are never enlarged.
        final float scale = Math.min(1f, Math.min(
                maxWidth / (float) bitmap.getWidth(),
                maxHeight / (float) bitmap.getHeight()));
        // Sampling alone counts as resizing, so a sampled result is kept even if it is larger than
        // the original.
        final boolean resized = scale < 1f || options.inSampleSize > 1;
        if (scale < 1f || degrees != 0) {
            final Matrix matrix = new Matrix();
            // Scaling comes before rotation in the matrix, and the filtered createBitmap produces
            // the upright, fitted bitmap in one step.
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            final Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source itself when nothing changes, and that bitmap must
            // not be recycled here.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final boolean written = bitmap.compress(format, this.quality, output);
        // Pixels are released right after compression, before the size check, since only the bytes
        // are needed from here on.
        bitmap.recycle();
        if (!written) {
            return original;
        }
        final byte[] result = output.toByteArray();
        // Only a plain re-encode of an upright, unscaled image competes with the original; for
        // example, a 200 KB JPEG re-encoded to 240 KB keeps the original 200 KB.
        if (!resized && degrees == 0 && result.length >= original.length) {
            return original;
        }
        return result;
    }

    private static int rotation(final byte[] image) {
        // Reading EXIF from a stream needs API 24; older devices read it from a temporary copy.
        File file = null;
        try {
            final ExifInterface exif;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // The temporary copy goes to the default temp directory and is deleted in finally
                // whatever the outcome.
                file = File.createTempFile("exif", null);
                try (FileOutputStream output = new FileOutputStream(file)) {
                    output.write(image);
                }
                exif = new ExifInterface(file.getAbsolutePath());
            } else {
                exif = new ExifInterface(new ByteArrayInputStream(image));
            }
            // Mirrored and transposed orientations fall to default and count as 0, so such images
            // are stored without turning.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // Unreadable EXIF counts as upright instead of failing the save.
            return 0;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    private static int width(final Size size) {
        return size == null ? 0 : size.getWidth();
    }

    private static int height(final Size size) {
        return size == null ? 0 : size.getHeight();
    }

    /**
     * Zero or negative sides mean no bound; if either side is unbounded the sampling loop never
     * runs, and scale alone does the fit.
     */
    private static int limit(final int side) {
        return side > 0 ? side : Integer.MAX_VALUE;
    }

    /**
     * Closes the caller's stream, as save in the contract requires, even when reading fails.
     */
    private static byte[] bytes(final InputStream content) throws Exception {
        try (InputStream input = content) {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8 * 1024];
            int readed;
            while ((readed = input.read(buffer)) != -1) {
                output.write(buffer, 0, readed);
            }
            return output.toByteArray();
        }
    }
}
