/*
 * Sets the title and, on first creation, puts AboutFragment into pnlContainer of the shared
 * fragment host layout.
 */
package cz.solmetro.sfa.ui.settings;

import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

/**
 * Shows AboutFragment: application version, logged user, last synchronization and device data.
 */
public class AboutActivity extends FragmentActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_about_title);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, new AboutFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The same host layout as DiagnosticsActivity. It has to contain pnlContainer, the target
        // of the transaction in onCreate.
        return R.layout.sync_fragment_host_activity;
    }
}
