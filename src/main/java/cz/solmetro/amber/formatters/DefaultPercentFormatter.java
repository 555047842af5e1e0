/*
 * Prints a number with exactly two decimals followed by " %", without scaling it, so 12.5 gives
 * "12.50 %" and 0.5 gives "0.50 %".
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.DecimalFormat;

public class DefaultPercentFormatter<T extends Number> extends NullableStringFormatterBase<T>
{
    public static final DecimalFormat FORMAT = new DecimalFormat("0.00");

    @Override
    public String getString(Context context, T value)
    {
        return FORMAT.format(value.doubleValue()) + " %";
    }
}
