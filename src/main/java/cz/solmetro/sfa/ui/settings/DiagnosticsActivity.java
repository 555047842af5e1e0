/*
 * Sets the title and, on first creation, puts DiagnosticsFragment into pnlContainer of the shared
 * fragment host layout.
 */
package cz.solmetro.sfa.ui.settings;

import android.os.Bundle;

import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.sfa.R;

/**
 * Shows DiagnosticsFragment: log messages, crash files, backup and restore, sending the database,
 * reset, application update, location tracking info and the load test.
 */
public class DiagnosticsActivity extends FragmentActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_diagnostics_title);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.pnlContainer, new DiagnosticsFragment())
                    .commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        // The same host layout as AboutActivity. It has to contain pnlContainer, where onCreate
        // places the fragment on first creation.
        return R.layout.sync_fragment_host_activity;
    }
}
