/*
 * Formats numbers through an optional DecimalFormat, with a SpareValue rule deciding which inputs
 * count as missing and get the null text. The short constructors cast their null arguments to pick
 * one of the four three-argument constructors. Those set the null text in the base class first,
 * then the rule and the pattern.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import java.text.DecimalFormat;

public class NumberFormatter<T extends Number> extends NullableStringFormatterBase<T>
{
    /**
     * With NULL_OR_ZERO, zero is treated like null, so 0 or 0.0 shows the null text ("" by
     * default) instead of a formatted number.
     */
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
                // The comparison is done as a double, so 0, 0L, 0.0 and -0.0 all count as zero.
                return value == null || value.doubleValue() == 0;
            }
        };

        public abstract boolean isSpareValue(Number value);
    }

    private DecimalFormat _decimalFormat;
    private SpareValue _spareValue;

    public NumberFormatter()
    {
        this((SpareValue) null, (DecimalFormat) null, (Integer) null);
    }

    public NumberFormatter(DecimalFormat decimalFormat)
    {
        this((SpareValue) null, decimalFormat, (Integer) null);
    }

    public NumberFormatter(Integer nullStringResId)
    {
        this(null, (DecimalFormat) null, nullStringResId);
    }

    public NumberFormatter(String format)
    {
        this((SpareValue) null, format, (Integer) null);
    }

    public NumberFormatter(SpareValue spareValue, String format)
    {
        this(spareValue, format, (Integer) null);
    }

    public NumberFormatter(DecimalFormat decimalFormat, String nullString)
    {
        this(null, decimalFormat, nullString);
    }

    public NumberFormatter(DecimalFormat decimalFormat, Integer nullStringResId)
    {
        this(null, decimalFormat, nullStringResId);
    }

    public NumberFormatter(SpareValue spareValue, String format, String nullString)
    {
        super(nullString);
        setSpareValue(spareValue);
        createDecimalFormatter(format);
    }

    public NumberFormatter(SpareValue spareValue, String format, Integer nullStringResId)
    {
        super(nullStringResId);
        setSpareValue(spareValue);
        createDecimalFormatter(format);
    }

    public NumberFormatter(SpareValue spareValue, DecimalFormat decimalFormat, String nullString)
    {
        super(nullString);
        setSpareValue(spareValue);
        _decimalFormat = decimalFormat;
    }

    public NumberFormatter(SpareValue spareValue, DecimalFormat decimalFormat, Integer nullStringResId)
    {
        super(nullStringResId);
        setSpareValue(spareValue);
        _decimalFormat = decimalFormat;
    }


    @Override
    public boolean hasValue(T value)
    {
        return !_spareValue.isSpareValue(value);
    }

    @Override
    public String getString(Context context, T value)
    {
        // Without a pattern, the number's own text is used, so 3 prints "3" and 2.5 prints "2.5".
        // With the pattern "0.00", the value is first converted to a double and 2.5 prints "2.50".
        if (_decimalFormat == null)
        {
            return String.valueOf(value);
        }

        return _decimalFormat.format(value.doubleValue());
    }

    /**
     * A null rule falls back to NULL_ONLY, so hasValue always has a rule to call; every
     * constructor reaches this through the three-argument ones.
     */
    private void setSpareValue(SpareValue spareValue)
    {
        _spareValue = spareValue != null ? spareValue : SpareValue.NULL_ONLY;
    }

    private void createDecimalFormatter(String format)
    {
        _decimalFormat = format != null ? new DecimalFormat(format) : null;
    }
}
