/*
 * ScanResult that only shows a toast made from a format string with the scanned code as its
 * argument. It never calls onSuccess, so the scanner stays open.
 */
package cz.solmetro.amber.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.utils.ScreenUtils;

public final class NotFoundScanResult implements ScanResult {

    private static final long serialVersionUID = 1L;

    private final String message;

    public NotFoundScanResult(final String message) {
        this.message = message;
    }

    @Override
    public void onScanned(final Activity activity,
                          final String code,
                          final Procedure<Bundle> onSuccess) throws Exception {
        // For example, a message of "Code %s not found" and the code 123 give "Code 123 not
        // found"; a specifier that does not fit a string, such as %d, throws an
        // IllegalFormatException.
        ScreenUtils.showToast(activity, String.format(message, code));
    }
}
