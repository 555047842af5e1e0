/*
 * Central null handling for most formatters. format asks hasValue and, only when it returns true,
 * delegates to the subclass's getString; otherwise it returns the null text. Subclasses widen what
 * counts as absent by overriding hasValue, as NumberFormatter and SfaDateRangeFormatter do.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

public abstract class NullableStringFormatterBase<T> implements IFormatter<T>
{
    private static final String DEFAULT_NULL_STRING = "";

    private final String _nullString;
    private final Integer _nullStringResId;

    public NullableStringFormatterBase()
    {
        this(DEFAULT_NULL_STRING);
    }

    public NullableStringFormatterBase(String nullString)
    {
        super();
        _nullString = nullString;
        _nullStringResId = null;
    }

    public NullableStringFormatterBase(Integer nullStringResId)
    {
        super();
        _nullString = DEFAULT_NULL_STRING;
        _nullStringResId = nullStringResId;
    }

    @Override
    public String format(Context context, T value)
    {
        if (hasValue(value))
        {
            return getString(context, value);
        }
        else
        {
            // A resource id takes precedence over the literal text, and only this branch uses the
            // Context. With no id, the literal is returned, which is empty when no text was given.
            if (_nullStringResId != null)
            {
                return context.getString(_nullStringResId);
            }

            return _nullString;
        }
    }

    public abstract String getString(Context context, T value);

    public boolean hasValue(T value)
    {
        return value != null;
    }
}
