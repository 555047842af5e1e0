/*
 * Passes any CharSequence through as its text. Only null counts as absent, so an empty string
 * stays empty whatever null text is configured.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

public class StringFormatter extends NullableStringFormatterBase<CharSequence>
{
    public StringFormatter()
    {
    }

    public StringFormatter(String nullString)
    {
        super(nullString);
    }

    public StringFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    @Override
    public String getString(Context context, CharSequence value)
    {
        return String.valueOf(value);
    }
}
