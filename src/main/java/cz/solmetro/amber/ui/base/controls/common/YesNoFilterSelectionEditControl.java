/*
 * Offers a three-way filter selection over an Integer value and passes the chosen key to the
 * action.
 */
package cz.solmetro.amber.ui.base.controls.common;

import android.content.Context;

import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;

public class YesNoFilterSelectionEditControl extends ControlWrap {

    public YesNoFilterSelectionEditControl(Value<Context> context, Value<Integer> value, Procedure<Integer> action) {
        // The keys are 1 for R.string.yes, -1 for R.string.filter_all and 0 for R.string.no. The
        // map is rebuilt on every read of the supplier.
        super(new BasicFilterSelectionEditControl(context, () -> new MapOf<>(
                new MapEntry<>(1, new ResourceText(context, R.string.yes)),
                new MapEntry<>(-1, new ResourceText(context, R.string.filter_all)),
                new MapEntry<>(0, new ResourceText(context, R.string.no))),
                value, action));
    }
}
