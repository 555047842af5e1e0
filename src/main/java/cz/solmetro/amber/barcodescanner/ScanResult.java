/*
 * Serializable handler the scanner runs for each new code; it ends the scan by calling onSuccess
 * with a result Bundle, and if it does not call it, scanning goes on.
 */
package cz.solmetro.amber.barcodescanner;

import android.app.Activity;
import android.os.Bundle;

import cz.solmetro.amber.Procedure;

import java.io.Serializable;

public interface ScanResult extends Serializable {
    public void onScanned(final Activity activity,
                          final String code,
                          final Procedure<Bundle> onSuccess) throws Exception;
}
