/*
 * Wraps click handling so that onClick, which subclasses cannot override, runs onSingleClick only
 * when this listener's own detector does not report a fast click.
 */
package cz.solmetro.amber.ui;

import android.view.View;

import cz.solmetro.amber.ui.base.FastClickDetector;

/**
 * Click listener that ignores a repeated tap following too soon after the previous one, so a
 * double tap does not run the action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private final FastClickDetector detector = new FastClickDetector();

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        if (!detector.isFastClick()) {
            onSingleClick(v);
        }
    }
}
