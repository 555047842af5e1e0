/*
 * Formats an SfaDecimal with TextUtils.priceFormatter and appends a space plus the currency from
 * SettingCore.getDefaultCurrency(), looked up on each call. A null value gets the base class's
 * null text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;

public class SfaDecimalPriceFormatter extends SfaDecimalFormatter
{
    public SfaDecimalPriceFormatter()
    {
        this((Integer) null);
    }

    public SfaDecimalPriceFormatter(Integer nullStringResId)
    {
        super(TextUtils.priceFormatter, nullStringResId);
    }

    public SfaDecimalPriceFormatter(String nullString)
    {
        super(TextUtils.priceFormatter, nullString);
    }

    @Override
    public String getString(Context context, SfaDecimal value)
    {
        return super.getString(context, value) + " " + SettingCore.getDefaultCurrency();
    }
}
