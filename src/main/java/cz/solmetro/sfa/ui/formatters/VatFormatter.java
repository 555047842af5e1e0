/*
 * Shows a Double VAT rate as the number formatted by TextUtils followed by " %".
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.utils.TextUtils;

public class VatFormatter extends NullableStringFormatterBase<Double>
{
    @Override
    public String getString(Context context, Double value)
    {
        return TextUtils.formatDecimal(value) + " %";
    }
}
