/*
 * Returns the unlimited-date resource text for every entity and ignores the entity itself.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;

public final class UnlimitedDateString<ENTITY> implements Function<ENTITY, String> {
    private final Text text;

    public UnlimitedDateString(final Value<Context> context) {
        // The ResourceText is created once per instance, and its string is requested from it on
        // each apply.
        this.text = new ResourceText(context, R.string.date_unlimited);
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        return this.text.asString();
    }
}
