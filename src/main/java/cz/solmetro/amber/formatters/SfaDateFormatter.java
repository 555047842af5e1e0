/*
 * Formats an SfaDate by converting it to a Date and applying a DateFormat chosen at construction:
 * a style constant, a SimpleDateFormat pattern in the default locale, or a given instance. When
 * none is set, it uses one static default-style format shared by all instances.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SfaDateFormatter extends NullableStringFormatterBase<SfaDate>
{
    private static final DateFormat DEFAULT_DATE_FORMAT = SimpleDateFormat.getDateInstance(SimpleDateFormat.DEFAULT);

    private DateFormat _dateFormat = null;

    public SfaDateFormatter()
    {
    }

    /**
     * An int argument selects this date-style constructor, while a boxed Integer selects the
     * null-text resource constructor below, so the argument's static type decides between them.
     */
    public SfaDateFormatter(int formatType)
    {
        _dateFormat = SimpleDateFormat.getDateInstance(formatType);
    }

    public SfaDateFormatter(int formatType, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormat = SimpleDateFormat.getDateInstance(formatType);
    }

    public SfaDateFormatter(int formatType, String nullString)
    {
        super(nullString);
        _dateFormat = SimpleDateFormat.getDateInstance(formatType);
    }

    public SfaDateFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    public SfaDateFormatter(String nullString)
    {
        super(nullString);
    }

    /**
     * The pattern follows SimpleDateFormat syntax, and the locale is read once here, not on each
     * call.
     */
    public SfaDateFormatter(String format, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormat = new SimpleDateFormat(format, Locale.getDefault());
    }

    public SfaDateFormatter(String format, String nullString)
    {
        super(nullString);
        _dateFormat = new SimpleDateFormat(format, Locale.getDefault());
    }

    public SfaDateFormatter(DateFormat dateFormat)
    {
        super();
        _dateFormat = dateFormat;
    }

    public SfaDateFormatter(DateFormat dateFormat, String nullString)
    {
        super(nullString);
        _dateFormat = dateFormat;
    }

    public SfaDateFormatter(DateFormat dateFormat, Integer nullStringResId)
    {
        super(nullStringResId);
        _dateFormat = dateFormat;
    }

    @Override
    public String getString(Context context, SfaDate value)
    {
        return getDateFormat().format(value.toDate());
    }

    private DateFormat getDateFormat()
    {
        // Uses the shared default whenever the chosen constructor left the field null.
        return _dateFormat == null ? DEFAULT_DATE_FORMAT : _dateFormat;
    }
}
