/*
 * Dialog version of OnSingleClickListener: the final onClick passes the dialog and the button
 * index on to onSingleClick only when this listener's own detector does not report a fast click.
 */
package cz.solmetro.amber.ui;

import android.content.DialogInterface;

import cz.solmetro.amber.ui.base.FastClickDetector;

/**
 * Dialog button listener that ignores a repeated tap following too soon after the previous one.
 */
public abstract class OnSingleDialogClickListener implements DialogInterface.OnClickListener {

    private final FastClickDetector detector = new FastClickDetector();

    public abstract void onSingleClick(DialogInterface dialog, int which);

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!detector.isFastClick()) {
            onSingleClick(dialog, which);
        }
    }
}
