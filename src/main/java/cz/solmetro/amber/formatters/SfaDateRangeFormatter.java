/*
 * Formats a Range of SfaDate values as "from - to", running each end through an inner
 * SfaDateFormatter built from the same format and null-text arguments. The outer null text covers
 * a null range or one open at both ends; a single missing end gets the inner formatter's null
 * text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.utils.Range;

import java.text.DateFormat;

public class SfaDateRangeFormatter extends NullableStringFormatterBase<Range<SfaDate>>
{
    private SfaDateFormatter _dateFormatter = null;

    public SfaDateRangeFormatter()
    {
        _dateFormatter = new SfaDateFormatter(DateFormat.DEFAULT);
    }

    public SfaDateRangeFormatter(int formatType)
    {
        _dateFormatter = new SfaDateFormatter(formatType);
    }

    public SfaDateRangeFormatter(int formatType, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormatter = new SfaDateFormatter(formatType, nullStringResId);
    }

    public SfaDateRangeFormatter(int formatType, String nullString)
    {
        super(nullString);
        _dateFormatter = new SfaDateFormatter(formatType, nullString);
    }

    /**
     * The given text goes only to the inner formatter, so it appears for a missing end, while a
     * null or fully open range gets the base default.
     */
    public SfaDateRangeFormatter(String nullString)
    {
        _dateFormatter = new SfaDateFormatter(nullString);
    }

    public SfaDateRangeFormatter(String format, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormatter = new SfaDateFormatter(format, nullStringResId);
    }

    public SfaDateRangeFormatter(String format, String nullString)
    {
        super(nullString);
        _dateFormatter = new SfaDateFormatter(format, nullString);
    }

    public SfaDateRangeFormatter(DateFormat dateFormat)
    {
        super();
        _dateFormatter = new SfaDateFormatter(dateFormat);
    }

    public SfaDateRangeFormatter(DateFormat dateFormat, String nullString)
    {
        super(nullString);
        _dateFormatter = new SfaDateFormatter(dateFormat, nullString);
    }

    public SfaDateRangeFormatter(DateFormat dateFormat, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormatter = new SfaDateFormatter(dateFormat, nullStringResId);
    }

    @Override
    public boolean hasValue(Range<SfaDate> value)
    {
        // Checks for null before calling isOpenBothInterval on the range itself.
        return super.hasValue(value) && !value.isOpenBothInterval();
    }

    @Override
    public String getString(Context context, Range<SfaDate> value)
    {
        // When getTo returns null, the inner formatter returns its null text, so with an empty
        // null text the result ends in " - ".
        return String.format("%s - %s", formatDate(context, value.getFrom()), formatDate(context, value.getTo()));
    }

    private String formatDate(Context context, SfaDate sfaDate)
    {
        return _dateFormatter.format(context, sfaDate);
    }
}
