/*
 * Renders a boolean value as one of two texts, given directly or built from string resource ids
 * through a context.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;

public class BooleanAsText implements Text {
    private final Value<Boolean> value;
    private final Text trueText;
    private final Text falseText;

    public BooleanAsText(final Value<Context> context, final Value<Boolean> value, final int trueId,
            final int falseId) {
        // Both ids are wrapped in ResourceText here, but neither the value nor the texts are read
        // until asString is called.
        this(value, new ResourceText(context, trueId), new ResourceText(context, falseId));
    }

    public BooleanAsText(final Value<Boolean> value, final Text trueText, final Text falseText) {
        this.value = value;
        this.trueText = trueText;
        this.falseText = falseText;
    }

    @Override
    public String asString() throws Exception {
        // The value is read again on every call, so the result follows later changes. Only the
        // chosen text is resolved.
        return this.value.value() ? this.trueText.asString() : this.falseText.asString();
    }
}
