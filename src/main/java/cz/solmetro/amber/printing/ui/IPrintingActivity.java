/*
 * Callbacks the printing code uses to close, delay-close or confirm through its hosting screen.
 */
package cz.solmetro.amber.printing.ui;

import android.app.Dialog;
import android.content.Context;

public interface IPrintingActivity
{
    public void finishActivity( );

    public void finishActivityDelayed( int delayMillis );

    public void showConfirmationDialog( Dialog dialog );

    public Context getContext( );
}
