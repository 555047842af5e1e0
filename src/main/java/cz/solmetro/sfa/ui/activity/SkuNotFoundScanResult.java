/*
 * Shows a toast naming the scanned code and does nothing else.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

/**
 * The end of the SKU scan chain: no SKU has the scanned code or EAN. Tells the user so and leaves
 * the scanner running.
 */
public final class SkuNotFoundScanResult implements ScanResult {

    private static final long serialVersionUID = 1L;

    @Override
    public void onScanned(final Activity activity, final String code, final Procedure<Bundle> onSuccess) throws Exception {
        // The onSuccess callback is never called, so the caller receives no result bundle for this
        // code.
        ScreenUtils.showToast(activity, activity.getString(R.string.visits_sku_not_found_for_code, code));
    }
}
