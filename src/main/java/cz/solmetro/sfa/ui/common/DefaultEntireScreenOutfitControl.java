/*
 * Shows the detail control bare on small screens. On large screens it sits in an OutfitControl
 * that is itself wrapped in a BorderControl. ControlByScreenSize makes the choice, and ControlWrap
 * exposes it.
 */
package cz.solmetro.sfa.ui.common;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.sfa.ui.BorderControl;
import cz.solmetro.sfa.ui.OutfitControl;

public class DefaultEntireScreenOutfitControl extends ControlWrap
{
    public DefaultEntireScreenOutfitControl(Value<Context> context, Control detail)
    {
        super(new ControlByScreenSize(
                context,
                detail,
                new BorderControl(context, new OutfitControl(context, detail))
        ));
    }
}
