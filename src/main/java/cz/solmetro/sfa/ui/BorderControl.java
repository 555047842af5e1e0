/*
 * Wraps the given control in OuterBorderControl and exposes it as a ControlWrap, so callers hold a
 * BorderControl while the bordered view comes from the inner control.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;

/**
 * Draws a border around the control's view (the border_control layout, as OuterBorderControl).
 */
public class BorderControl extends ControlWrap {

    public BorderControl(Value<Context> context, Control control) {
        super(new OuterBorderControl(context, control));
    }
}
