/*
 * Builds a date in the given month, formats only its month name and capitalizes the first letter
 * using the same locale. The context argument is not used.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats a month number 1 to 12 as its stand-alone name in the default locale, capitalized, e.g.
 * 3 gives "March" (or "Březen").
 */
public class MonthFormatter extends NullableStringFormatterBase<Integer>
{
    @Override
    public String getString(Context context, Integer month)
    {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so only the date set below counts and the current time of
        // day plays no part.
        calendar.clear();
        // Calendar months start at 0, hence month - 1. Values outside 1 to 12 roll over leniently,
        // so 13 gives January. A null month throws NullPointerException on unboxing.
        calendar.set(2000, month - 1, 1);
        Locale locale = Locale.getDefault();
        // "LLLL" is the stand-alone form, e.g. Czech "březen" rather than the genitive "března".
        String name = new SimpleDateFormat("LLLL", locale).format(calendar.getTime());
        // An empty name is returned unchanged, because substring(0, 1) would fail on it.
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
