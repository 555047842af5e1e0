/*
 * Formats a Date with the date part in MEDIUM style and the time part in SHORT style, in the
 * default locale, building a new DateFormat on each call; a null date gets the base class's null
 * text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeFormatter extends NullableStringFormatterBase<Date>
{
    public DateTimeFormatter()
    {
    }

    public DateTimeFormatter(String nullString)
    {
        super(nullString);
    }

    public DateTimeFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    @Override
    public String getString(Context context, Date value)
    {
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT).format(value);
    }
}
