/*
 * Hosts the printer configuration list fragment in the container of its layout.
 */
package cz.solmetro.amber.printing.ui.config;

import android.os.Bundle;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;

public final class PrinterConfigActivity extends FragmentActivityBase {

    @Override
    protected void onConfigureView(Bundle savedInstanceState) {
        super.onConfigureView(savedInstanceState);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the existing fragment, and replacing it would discard that restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, PrinterConfigFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.printer_config_activity;
    }
}
