/*
 * Wraps the given control in a GenericCoverControl built on the outfit_control layout and passes
 * it to ControlWrap.
 */
package cz.solmetro.sfa.ui;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.R;

public class OutfitControl extends ControlWrap {

    public OutfitControl(Value<Context> c, Control control) {

        super(new GenericCoverControl(c, control, R.layout.outfit_control));
    }
}
