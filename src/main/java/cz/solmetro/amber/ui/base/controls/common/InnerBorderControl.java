/*
 * Wraps a control in the border_control layout through GenericCoverControl and exposes the result
 * as this control.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;

public class InnerBorderControl extends ControlWrap {

    public InnerBorderControl(Value<Context> context, Control control) {
        super(new GenericCoverControl(context, control, R.layout.border_control));
    }

}
