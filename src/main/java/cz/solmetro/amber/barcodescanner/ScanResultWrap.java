/*
 * Base class for decorating a ScanResult: onScanned passes each call unchanged to the wrapped
 * origin, and subclasses override it to add behavior before or after that call. The origin is
 * serialized together with the wrapper, so it must be serializable too.
 */
package cz.solmetro.amber.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

import cz.solmetro.amber.Procedure;

public abstract class ScanResultWrap implements ScanResult {

    private static final long serialVersionUID = 1L;

    private final ScanResult origin;

    public ScanResultWrap(final ScanResult origin) {
        this.origin = origin;
    }

    @Override
    public void onScanned(final Activity activity,
                          final String code,
                          final Procedure<Bundle> onSuccess) throws Exception {
        origin.onScanned(activity, code, onSuccess);
    }
}
