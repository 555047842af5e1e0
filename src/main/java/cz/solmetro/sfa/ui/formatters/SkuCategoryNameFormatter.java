/*
 * Shows a SKU category by its name, adding the parent category's name in parentheses when a parent
 * exists, as in "Juice (Drinks)".
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.entities.SkuCategory;

public class SkuCategoryNameFormatter extends NullableStringFormatterBase<SkuCategory>
{
    public SkuCategoryNameFormatter()
    {
        super("");
    }

    public SkuCategoryNameFormatter(Integer nullReplacemntResId)
    {
        super(nullReplacemntResId);
    }

    public SkuCategoryNameFormatter(String nullReplacemnt)
    {
        super(nullReplacemnt);
    }

    @Override
    public String getString(Context context, SkuCategory value)
    {
        String name = value.getName();
        // Only the direct parent is added; deeper ancestors are not included.
        if (value.getParent() != null)
        {
            name += " (" + value.getParent().getName() + ")";
        }
        return name;
    }
}
