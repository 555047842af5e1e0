/*
 * Describes a presentation as its type name, followed by its comment joined with " - " through
 * TextUtils.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.sfa.entities.Presentation;

public class PresentationDescriptionFormatter implements IFormatter<Presentation> {
    @Override
    public String format(Context context, Presentation value) {
        // The type name always comes first; TextUtils decides whether an empty comment adds the
        // separator.
        StringBuilder sb = new StringBuilder();

        // presentation type
        sb.append(value.getType().getName());

        // presentation comment
        TextUtils.addWithSeparator(sb, value.getComment(), " - ");

        return sb.toString();
    }
}
