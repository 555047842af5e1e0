/*
 * Installs a Control as the activity's content view and tears it down on clear.
 */
package cz.solmetro.amber.ui.base.feature;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;

public class LayoutFeature implements Feature {
    private final Value<AppCompatActivity> activity;
    private final Control control;

    public LayoutFeature(Value<AppCompatActivity> activity, Control control) {
        this.activity = activity;
        this.control = control;
    }

    @Override
    public void apply() throws Exception {
        // The control is initialised before its view is attached and updated only afterwards, so
        // update runs against a view already in the activity's layout.
        control.init();
        activity.value().setContentView(control.view());
        control.update();
    }

    @Override
    public void clear() throws Exception {
        control.clear();
    }
}
