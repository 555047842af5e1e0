/*
 * Formats a Date as a date only, in the default style and locale, using a new DateFormat on each
 * call; a null date gets the base class's null text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter extends NullableStringFormatterBase<Date>
{
    public DateFormatter()
    {
    }

    public DateFormatter(String nullString)
    {
        super(nullString);
    }

    public DateFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    @Override
    public String getString(Context context, Date value)
    {
        return SimpleDateFormat.getDateInstance().format(value);
    }
}
