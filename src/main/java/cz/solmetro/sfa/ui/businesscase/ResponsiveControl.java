/*
 * Wraps another control, forwarding init, update and clear to it unchanged. In view it fetches the
 * wrapped view and sets a single-click listener on it that runs the action.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.view.View;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.ui.OnSingleClickListener;
import cz.solmetro.amber.ui.base.controls.Control;

public class ResponsiveControl implements Control {

    private final Control origin;

    private final Procedure<Void> action;

    public ResponsiveControl(Control origin, Procedure<Void> action) {
        this.origin = origin;
        this.action = action;
    }

    @Override
    public void init() throws Exception {
        this.origin.init();
    }

    @Override
    public View view() throws Exception {
        View view = this.origin.view();

        // A new listener is set on each view() call, replacing any listener set before on that
        // view.
        view.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    action.execute(null);

                } catch (Exception e) {
                    // Action failures are only logged, so a failing click does not propagate out
                    // of the listener.
                    LogMessage.logException(e);
                }
            }
        });

        return view;
    }

    @Override
    public void update() throws Exception {
        this.origin.update();
    }

    @Override
    public void clear() throws Exception {
        this.origin.clear();
    }
}
