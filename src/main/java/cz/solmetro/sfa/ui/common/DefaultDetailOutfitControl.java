/*
 * Shows the detail control bare on small screens and inside an OutfitControl on large ones.
 * ControlByScreenSize makes the choice, and ControlWrap exposes the result.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.ui.OutfitControl;

public class DefaultDetailOutfitControl extends ControlWrap
{
    public DefaultDetailOutfitControl(Value<Context> context, Control detail)
    {
        super(new ControlByScreenSize(context, detail, new OutfitControl(context, detail)));
    }
}
