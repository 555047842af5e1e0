/*
 * Screen that hosts the printer diagnostics list fragment inside its container panel. The layout
 * comes from the base class through the layout resource id, and the fragment is added only on
 * first creation.
 */
package cz.solmetro.amber.printing.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.ui.base.FragmentActivityBase;

public class PrinterDiagnosticsActivity extends FragmentActivityBase
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager restores the existing fragment itself, so adding
        // another here would replace it with a fresh one.
        if ( savedInstanceState == null )
        {
            initializeLayout();
        }
    }

    @Override
    protected int getLayoutResId( )
    {
        return R.layout.printer_diagnostics_activity;
    }

    private void initializeLayout( )
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.pnlContainer, PrinterDiagnosticsFragment.newInstance());
        transaction.commit();
    }
}
