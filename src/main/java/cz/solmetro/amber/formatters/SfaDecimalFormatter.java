/*
 * Formats an SfaDecimal through its BigDecimal value with a DecimalFormat chosen at construction,
 * either from a pattern string or as an instance. Without one, a shared static "0.##" format is
 * used. A null value gets the base class's null text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;

import java.text.DecimalFormat;

public class SfaDecimalFormatter extends NullableStringFormatterBase<SfaDecimal>
{
    /**
     * At most two decimals with trailing zeros dropped: 2.50 prints "2.5", 3 prints "3" and 1.234
     * prints "1.23".
     */
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.##");

    private DecimalFormat _decimalFormat = null;

    public SfaDecimalFormatter()
    {
    }

    public SfaDecimalFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    public SfaDecimalFormatter(String nullString)
    {
        super(nullString);
    }

    public SfaDecimalFormatter(String format, Integer nullStringResId)
    {
        super(nullStringResId);
        _decimalFormat = new DecimalFormat(format);
    }

    public SfaDecimalFormatter(String format, String nullString)
    {
        super(nullString);
        _decimalFormat = new DecimalFormat(format);
    }

    public SfaDecimalFormatter(DecimalFormat decimalFormat)
    {
        super();
        _decimalFormat = decimalFormat;
    }

    public SfaDecimalFormatter(DecimalFormat decimalFormat, String nullString)
    {
        super(nullString);
        _decimalFormat = decimalFormat;
    }

    public SfaDecimalFormatter(DecimalFormat decimalFormat, Integer nullStringResId)
    {
        super(nullStringResId);
        _decimalFormat = decimalFormat;
    }

    @Override
    public String getString(Context context, SfaDecimal value)
    {
        // Passing the BigDecimal rather than a double keeps every decimal digit until the format's
        // rounding step.
        return getDecimalFormat().format(value.bigDecimalValue());
    }

    private DecimalFormat getDecimalFormat()
    {
        return _decimalFormat == null ? DEFAULT_FORMAT : _decimalFormat;
    }
}
