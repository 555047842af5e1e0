package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.IPerson;

/**
 * Shows a person as "last first"; null gives an empty string rather than a configurable one.
 */
public class PersonNameFormatter<T extends IPerson> implements IFormatter<T>
{
    @Override
    public String format(Context context, T value)
    {
        if (value == null)
        {
            return "";
        }

        // A null name part prints as "null" because %s formats null that way.
        return String.format("%s %s", value.getLastName(), value.getFirstName());
    }
}
