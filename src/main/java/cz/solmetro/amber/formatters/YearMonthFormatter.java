/*
 * Prints a YearMonth as month, slash, year, so a month value of 3 and a year of 2024 give
 * "3/2024"; null gets the empty default.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.utils.YearMonth;

public class YearMonthFormatter extends  NullableStringFormatterBase<YearMonth>
{
    @Override
    public String getString(Context context, YearMonth value)
    {
        return String.format("%s/%s", value.getMonth(), value.getYear());
    }
}
