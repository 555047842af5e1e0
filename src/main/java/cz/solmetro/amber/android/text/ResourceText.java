/*
 * Text that reads a string resource by id and gets the Context from a Value only when asString
 * runs, so creating one needs no context.
 */
package cz.solmetro.amber.android.text;

import android.content.Context;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.Value;

public final class ResourceText implements Text {

    private final Value<Context> context;
    private final int resource;

    public ResourceText(final Value<Context> context, final int resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    public String asString() throws Exception {
        // An unknown id makes getString throw Resources.NotFoundException.
        return context.value().getString(resource);
    }
}
