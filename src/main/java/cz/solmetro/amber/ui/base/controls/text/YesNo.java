/*
 * Renders a boolean value as the yes or no string resource by wrapping a BooleanAsText.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.text.TextWrap;

public class YesNo extends TextWrap {
    public YesNo(final Value<Context> context, final Value<Boolean> value) {
        super(new BooleanAsText(context, value, R.string.yes, R.string.no));
    }
}
