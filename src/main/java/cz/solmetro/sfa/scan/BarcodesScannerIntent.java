/*
 * Wraps the Intent that opens BarcodesScannerActivity, carrying a ScanResult as a serializable
 * extra and defining the extra keys. The public constructor builds a new intent, while the
 * package-private one wraps an existing intent so scanResult can read it back.
 */
package cz.solmetro.sfa.scan;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.common.IntentEx;

import java.io.Serializable;

public final class BarcodesScannerIntent implements IntentEx {
    public static final String EXTRA_ENTITY_ID = "cz.solmetro.sfa.scan.BarcodesScannerIntent.EntityId";
    /**
     * Private because only scanResult reads this extra; the SKU ids come back under EXTRA_SKU_IDS.
     */
    private static final String EXTRA_SCAN_RESULT = "cz.solmetro.sfa.scan.BarcodesScannerIntent.ScanResult";

    public static final String EXTRA_SKU_IDS = "cz.solmetro.sfa.scan.BarcodesScannerIntent.SkuIds";

    private final Intent intent;

    public BarcodesScannerIntent(Context context, ScanResult scanResult) {
        this(new Intent(context, BarcodesScannerActivity.class));
        this.intent.putExtra(EXTRA_SCAN_RESULT, scanResult);
    }

    BarcodesScannerIntent(Intent intent) {
        this.intent = intent;
    }

    ScanResult scanResult() {
        Serializable serializable = this.intent.getSerializableExtra(EXTRA_SCAN_RESULT);
        // Yields null if the extra is absent; any other stored type fails this cast.
        return (ScanResult)serializable;
    }

    @Override
    public Intent asIntent() {
        return intent;
    }

}
