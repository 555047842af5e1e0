/*
 * Base for formatters that render each list element with the subclass's convert and join the
 * results through StringBuilderEx. The separator is ", " unless one is given. A null list gets the
 * null text, but an empty list still reaches getString.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.utils.StringBuilderEx;

import java.util.List;

public abstract class ListFormatter<T> extends NullableStringFormatterBase<List<T>>
{
    private static final String DEFAULT_SEPARATOR = ", ";

    private final String _separator;

    public ListFormatter()
    {
        _separator = DEFAULT_SEPARATOR;
    }

    public ListFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
        _separator = DEFAULT_SEPARATOR;
    }

    /**
     * A single String argument here is the separator, not the null text, unlike the one-String
     * constructors of the other formatters; the null text stays at the base default.
     */
    public ListFormatter(String separator)
    {
        _separator = separator;
    }

    public ListFormatter(String nullString, String separator)
    {
        super(nullString);
        _separator = separator;
    }

    public ListFormatter(Integer nullStringResId, String separator)
    {
        super(nullStringResId);
        _separator = separator;
    }

    @Override
    public String getString(Context context, List<T> values)
    {
        StringBuilderEx stringBuilderEx = new StringBuilderEx();
        stringBuilderEx.setSeparator(_separator);

        for (T value : values)
        {
            stringBuilderEx.append(convert(context, value));
        }

        return stringBuilderEx.toString();
    }

    public abstract String convert(Context context, T value);
}
