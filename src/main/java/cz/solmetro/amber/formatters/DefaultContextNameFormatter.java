/*
 * Shows an IContextNameProvider by asking it for its name with the Context passed to format; a
 * null provider is caught by the base class and replaced with its null text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.IContextNameProvider;

public class DefaultContextNameFormatter<T extends IContextNameProvider> extends NullableStringFormatterBase<T>
{

    public DefaultContextNameFormatter()
    {
    }

    public DefaultContextNameFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    public DefaultContextNameFormatter(String nullString)
    {
        super(nullString);
    }

    @Override
    public String getString(Context context, T provider)
    {
        return provider.getName(context);
    }
}
