/*
 * Shows an INameProvider as the result of its context-free getName; a null provider never reaches
 * getString through format and gets the base class's null text instead.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.INameProvider;

public class DefaultNameFormatter<T extends INameProvider> extends NullableStringFormatterBase<T>
{
    public DefaultNameFormatter()
    {
    }

    public DefaultNameFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    public DefaultNameFormatter(String nullString)
    {
        super(nullString);
    }

    @Override
    public String getString(Context context, T provider)
    {
        return provider.getName();
    }
}
