/*
 * Builds the intent that starts CaptureActivity with a ScanResult stored as a serializable extra,
 * and reads that ScanResult back. The package-private constructor and scanResult let
 * CaptureActivity wrap the intent it received.
 */
package cz.solmetro.amber.barcodescanner;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;

public final class CaptureIntent implements IntentEx {

    private static final String EXTRA_SCAN_RESULT = "cz.solmetro.amber.barcodescanner.CaptureIntent.ScanResult";

    private final Intent intent;

    public CaptureIntent(final Context context,
                         final ScanResult scanResult) {
        this(new Intent(context, CaptureActivity.class));
        // The ScanResult is written as a Serializable extra, so everything it refers to must be
        // serializable as well.
        intent.putExtra(EXTRA_SCAN_RESULT, scanResult);
    }

    CaptureIntent(final Intent intent) {
        this.intent = intent;
    }

    ScanResult scanResult() {
        // Returns null when the intent has no such extra.
        return (ScanResult)intent.getSerializableExtra(EXTRA_SCAN_RESULT);
    }

    @Override
    public Intent asIntent() {
        return intent;
    }
}
