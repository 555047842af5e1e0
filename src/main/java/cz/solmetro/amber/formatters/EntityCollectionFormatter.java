/*
 * Joins the names of a collection's entities into one comma-separated line, in iteration order. A
 * null collection gets the base class's null text, while an empty one yields an empty string
 * because only null counts as absent.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.INameProvider;
import cz.solmetro.amber.entities.SfaEntity;

public class EntityCollectionFormatter<T extends SfaEntity & INameProvider> extends NullableStringFormatterBase<EntityCollection<T>>
{
    private static final String DELIMITER = ", ";

    public EntityCollectionFormatter()
    {
    }

    public EntityCollectionFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    public EntityCollectionFormatter(String nullString)
    {
        super(nullString);
    }

    @Override
    public String getString(Context context, EntityCollection<T> values)
    {
        StringBuilder stringBuilder = new StringBuilder();
        // Stays true until the first name is written, so the delimiter only goes between names:
        // entities A, B, C give "A, B, C" with no leading comma.
        boolean first = true;

        for (INameProvider value : values)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                stringBuilder.append(DELIMITER);
            }

            stringBuilder.append(value.getName());
        }

        return stringBuilder.toString();
    }
}
