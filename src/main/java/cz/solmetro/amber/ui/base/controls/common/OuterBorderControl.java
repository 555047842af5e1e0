/*
 * Wraps the given content control in a GenericCoverControl inflated from the border_control layout
 * and hands that cover to ControlWrap.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;

public class OuterBorderControl extends ControlWrap {

    public OuterBorderControl(Value<Context> context, Control content) {
        super(new GenericCoverControl(context, content, R.layout.border_control));
    }
}
