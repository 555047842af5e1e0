/*
 * Resolves an Android string resource through the given Context each time it is read.
 */
package cz.solmetro.amber.common.text;

import android.content.Context;

import androidx.annotation.StringRes;

import cz.solmetro.amber.common.Text;

import java.io.IOException;

/**
 * Named text
 */
public final class ResourceText implements Text {

    private final Context context;
    private final int resource;

    public ResourceText(Context context, @StringRes int resource) {
        this.context = context;
        this.resource = resource;
    }

    @Override
    public String asString() throws IOException {
        // Resolving on each call follows the Context's current configuration, such as its locale.
        // An unknown id throws Resources.NotFoundException, which is not an IOException.
        return context.getString(resource);
    }
}
