/*
 * Shows an SfaDecimal VAT rate as the number formatted by TextUtils followed by " %".
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.amber.utils.TextUtils;

public class SfaDecimalVatFormatter extends NullableStringFormatterBase<SfaDecimal>
{
    @Override
    public String getString(Context context, SfaDecimal value)
    {
        return TextUtils.formatDecimal(value) + " %";
    }
}
