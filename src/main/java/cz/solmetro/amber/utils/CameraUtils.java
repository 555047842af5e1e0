/*
 * Builds the capture intent that sends a photo to a caller-supplied Uri, and scales a Size to fit
 * another while keeping its aspect ratio.
 */
package cz.solmetro.amber.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starting the camera app and fitting picture sizes.
 */
public final class CameraUtils {

    /**
     * This key is not among the MediaStore constants, so it is sent as a plain string extra.
     */
    private static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";

    private CameraUtils() {
    }

    /**
     * Starts the system camera for a still picture written to output; the result comes to the
     * activity with the request code. A lens facing of -1 leaves the camera app's default,
     * otherwise it is passed as a hint (0 back, 1 front).
     */
    public static void startPhotoActivity(Activity activity, Uri output, int requestCode, int lensFacing) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Both grants let the receiving camera app write to and read the output Uri for that
        // request.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (lensFacing >= 0) {
            intent.putExtra(EXTRA_CAMERA_FACING, lensFacing);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The largest size with the source's aspect ratio that fits in the target, e.g. 400x200 in
     * 100x100 gives 100x50.
     */
    public static Size getRatioSize(Size source, Size target) {
        // A zero side would divide by zero below, so the target is returned unchanged.
        if (source.getWidth() <= 0 || source.getHeight() <= 0) {
            return target;
        }
        // The smaller scale fits the tighter side: 300x400 into 150x150 takes min(0.5, 0.375) =
        // 0.375 and gives 113x150.
        double ratio = Math.min((double) target.getWidth() / source.getWidth(),
                (double) target.getHeight() / source.getHeight());
        // Math.max keeps each side at least 1; without it, 10000x1 into 100x100 would round its
        // height to 0.
        return new Size(Math.max(1, (int) Math.round(source.getWidth() * ratio)),
                Math.max(1, (int) Math.round(source.getHeight() * ratio)));
    }
}
