/*
 * Turns a Date into a fixed-width, 18-digit timestamp with fields ordered from year down to
 * milliseconds. For four-digit years, sorting these strings as text matches time order.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeFilenameFormatter extends NullableStringFormatterBase<Date>
{

    public DateTimeFilenameFormatter()
    {
    }

    public DateTimeFilenameFormatter(String nullString)
    {
        super(nullString);
    }

    public DateTimeFilenameFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    @Override
    public String getString(Context context, Date value)
    {
        Calendar calendar = DateUtils.getCalendarFromDate(value);
        // Locale.US keeps the digits ASCII whatever the device locale. Calendar.MONTH counts from
        // 0, hence the +1. Milliseconds are padded to four digits, so 42 ms becomes 0042.
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d%04d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }
}
