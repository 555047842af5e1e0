/*
 * Barcode scanner screen that decodes continuously. Each new code beeps and is handed to the
 * ScanResult carried in the launching intent. When that handler calls its success procedure, the
 * Bundle it passes goes into the result intent under ScanResultArgs.EXTRA_BUNDLE_RESULT, RESULT_OK
 * is set and the activity finishes. Handler errors are logged and shown in a dialog while scanning
 * goes on.
 */
package cz.solmetro.amber.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.InformationDialog;

import java.util.List;

public final class CaptureActivity extends AppCompatActivity implements BarcodeCallback {

    private BeepManager beep;
    /**
     * Code handled most recently; in continuous mode the same code read again is skipped until a
     * different code is seen.
     */
    private String lastCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastCode = "";
        beep = new BeepManager(this);
        setContentView(R.layout.capture_activity);

        // Continuous mode calls barcodeResult for every code it detects instead of stopping after
        // the first one.
        barcodeView().decodeContinuous(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera preview and decoding run only between onResume and onPause.
        barcodeView().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView().pause();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The scanner view gets key events first; only keys it does not handle reach the default
        // handling.
        return barcodeView().onKeyDown(keyCode, event) ||
               super.onKeyDown(keyCode, event);
    }

    @Override
    public void barcodeResult(final BarcodeResult barcodeResult) {
        try {
            final String code = barcodeResult.getText();
            // lastCode is set before the handler runs, so a handler that does not finish, such as
            // NotFoundScanResult showing a toast, is not started again by the same code.
            if (code != null && !code.equals(lastCode)) {
                lastCode = code;
                beep.playBeepSoundAndVibrate();
                // The ScanResult is read back from the launching intent; if that intent was not
                // built with a ScanResult, scanResult returns null and the call throws into the
                // catch below.
                new CaptureIntent(getIntent()).scanResult().onScanned(this, code, new Procedure<Bundle>() {
                    @Override
                    public void execute(final Bundle arg) throws Exception {
                        // Success path: the handler's Bundle becomes the activity result and the
                        // scanner closes.
                        final Intent result = new Intent();
                        result.putExtra(ScanResultArgs.EXTRA_BUNDLE_RESULT, arg);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            // The activity stays open after a failure, and the same code is not tried again
            // because lastCode already holds it.
            LogMessage.logException(e);
            InformationDialog
                .newInstance(
                    null,
                    getString(R.string.bcs_process_error_title),
                    getString(R.string.unknown_error),
                    getString(R.string.ok)
                )
                .show(getSupportFragmentManager(), "Error");
        }
    }

    /**
     * Candidate points found during decoding are ignored.
     */
    @Override public void possibleResultPoints(final List<ResultPoint> list) {}

    private DecoratedBarcodeView barcodeView() {
        // Looked up on each call rather than kept in a field.
        return (DecoratedBarcodeView)findViewById(R.id.barcode_scanner);
    }
}
