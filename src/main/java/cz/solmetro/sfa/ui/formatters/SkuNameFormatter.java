/*
 * Shows a SKU by its short name, falling back to the full name when the short name is empty;
 * constructors only set the null replacement.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.entities.Sku;

public class SkuNameFormatter extends NullableStringFormatterBase<Sku>
{
    public SkuNameFormatter()
    {
        super("");
    }

    public SkuNameFormatter(Integer nullReplacemntResId)
    {
        super(nullReplacemntResId);
    }

    public SkuNameFormatter(String nullReplacemnt)
    {
        super(nullReplacemnt);
    }

    @Override
    public String getString(Context context, Sku value)
    {
        // getShortName must not return null, because isEmpty is called on its result.
        return value.getShortName().isEmpty() ? value.getName() : value.getShortName();
    }
}
