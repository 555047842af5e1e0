/*
 * Formats a Date in the default locale's date style and returns a fixed replacement text when the
 * date is null.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter implements IFormatter<Date>
{
    private final String nullReplacement;

    /**
     * A null replacement is rejected here, so format never returns null for a null date.
     */
    public DateFormatter(String nullReplacement)
    {
        if (nullReplacement == null)
        {
            throw new IllegalArgumentException();
        }
        this.nullReplacement = nullReplacement;
    }

    @Override
    public String format(Context context, Date value)
    {
        if (value == null)
        {
            return this.nullReplacement;
        }
        else
        {
            // A date instance is fetched on each call, so no SimpleDateFormat, which is not
            // thread-safe, is shared between calls.
            return SimpleDateFormat.getDateInstance().format(value);
        }
    }
}
