/*
 * Wraps an Intent that starts PriceTagsScannerActivity with a barcode scan result stored as a
 * serializable extra. The public constructor builds and fills a new intent, and the
 * package-private one wraps an intent that was received so the result can be read back through
 * scanResult().
 */
package cz.solmetro.sfa.ai;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.common.IntentEx;

public final class PriceTagsScannerIntent implements IntentEx {

	/**
	 * SKU IDs
	 */
	public static final String EXTRA_SKU_IDS = "cz.solmetro.sfa.scan.PriceTagsScannerIntent.SkuIds";

	private static final String EXTRA_SCAN_RESULT = "cz.solmetro.sfa.scan.PriceTagsScannerIntent.ScanResult";

	private final Intent intent;

	public PriceTagsScannerIntent(final Context context, final ScanResult result) {
		this(new Intent(context, PriceTagsScannerActivity.class));
		this.intent.putExtra(EXTRA_SCAN_RESULT, result);
	}

	PriceTagsScannerIntent(final Intent intent) {
		this.intent = intent;
	}

	/**
	 * Barcode scan result
	 */
	ScanResult scanResult() {
		// Returns null when the wrapped intent has no scan-result extra.
		return (ScanResult) this.intent.getSerializableExtra(EXTRA_SCAN_RESULT);
	}

	@Override
	public Intent asIntent() {
		return this.intent;
	}
}
