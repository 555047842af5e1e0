/*
 * Gives realization screens the standard entire-screen outfit by wrapping the given control in a
 * DefaultEntireScreenOutfitControl and handing that to ControlWrap under this class's own type.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.ui.common.DefaultEntireScreenOutfitControl;

public class DefaultRealizationOutfitControl extends ControlWrap {
    public DefaultRealizationOutfitControl(Value<Context> context, Control control) {
        super(new DefaultEntireScreenOutfitControl(context, control));
    }
}
