/*
 * Wraps an Intent that opens PrinterConfigActivity; the package-private constructor wraps any
 * given intent unchanged.
 */
package cz.solmetro.amber.printing.ui.config;

import android.content.Context;
import android.content.Intent;

import cz.solmetro.amber.common.IntentEx;

public final class PrinterConfigIntent implements IntentEx {

    private final Intent intent;

    public PrinterConfigIntent(Context context) {
        this(new Intent(context, PrinterConfigActivity.class));
    }

    PrinterConfigIntent(Intent intent) {
        this.intent = intent;
    }

    @Override
    public Intent asIntent() {
        return intent;
    }
}
