/*
 * Formats numbers for display, returning a spare text in place of the number whenever the chosen
 * SpareValue rule matches. NULL_ONLY matches only null, while NULL_OR_ZERO also matches any value
 * whose double value is zero. Other values go through a DecimalFormat built from the pattern, or
 * through String.valueOf when no pattern is set. setFormatString rebuilds that DecimalFormat, so
 * the pattern and the formatter always stay in step.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.IFormatter;

import java.text.DecimalFormat;

public class NullableNumberFormatter<T extends Number> implements IFormatter<T>
{
    private String spareString;
    private SpareValue spareValue;
    private String formatString;
    /**
     * Derived from formatString by createDecimalFormatter; it is null exactly when formatString is
     * null.
     */
    private DecimalFormat decimalFormat;

    public String getFormatString()
    {
        return formatString;
    }

    public void setFormatString(String formatString)
    {
        this.formatString = formatString;
        createDecimalFormatter();
    }

    public static final String DEFAULT_SPARE_STRING = "-";

    public enum SpareValue
    {
        NULL_ONLY
                {
                    @Override
                    public boolean isSpareValue(Number value)
                    {
                        return value == null;
                    }
                },
        NULL_OR_ZERO
                {
                    @Override
                    public boolean isSpareValue(Number value)
                    {
                        // The comparison uses the double value, so Integer 0, 0.0 and -0.0 all
                        // count as zero.
                        return value == null || value.doubleValue() == 0;
                    }
                };

        public abstract boolean isSpareValue(Number value);
    }

    public NullableNumberFormatter(SpareValue spareValue, String formatString, String spareString)
    {
        // A rule is required because format calls it on every value.
        if (spareValue == null)
        {
            throw new IllegalArgumentException();
        }
        this.spareValue = spareValue;
        this.formatString = formatString;
        // A null spare text falls back to "-".
        this.spareString = spareString == null ? DEFAULT_SPARE_STRING : spareString;
        createDecimalFormatter();
    }

    public NullableNumberFormatter(SpareValue spareValue, String formatString)
    {
        this(spareValue, formatString, null);
    }

    public NullableNumberFormatter(SpareValue spareValue)
    {
        this(spareValue, null, null);
    }

    @Override
    public String format(Context context, T value)
    {
        if (spareValue.isSpareValue(value))
        {
            return this.spareString;
        }

        // With the pattern "0.##", 3.456 becomes "3.46" and 2.0 becomes "2"; without a pattern, 7
        // prints as "7" and 2.5 as "2.5".
        return decimalFormat == null ? String.valueOf(value) : decimalFormat.format(value.doubleValue());
    }

    private void createDecimalFormatter()
    {
        decimalFormat = formatString == null ? null : new DecimalFormat(formatString);
    }
}
