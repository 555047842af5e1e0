/*
 * Chains SKU scan handlers so that a SKU code match is tried first, then a package EAN match, then
 * the given fallback.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.barcodescanner.NotFoundScanResult;
import cz.solmetro.amber.barcodescanner.ScanResult;
import cz.solmetro.amber.barcodescanner.ScanResultWrap;

public final class SkuScanResult extends ScanResultWrap {
    private static final long serialVersionUID = 1L;

    public SkuScanResult() {
        // Without arguments, the fallback is SkuNotFoundScanResult.
        this(new SkuNotFoundScanResult());
    }

    public SkuScanResult(String code) {
        this(new NotFoundScanResult(code));
    }

    public SkuScanResult(ScanResult scanResult) {
        super(new SkuCodeScanResult(new SkuPackageScanResult(scanResult)));
    }

}
