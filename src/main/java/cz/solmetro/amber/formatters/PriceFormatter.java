/*
 * Formats a Double with TextUtils.priceFormatter and appends a space plus the currency from
 * SettingCore.getDefaultCurrency(), read on each call. Only null counts as missing, so 0 still
 * prints with the currency.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.utils.TextUtils;

public class PriceFormatter extends NumberFormatter<Double>
{
    public PriceFormatter()
    {
        this((Integer) null);
    }

    public PriceFormatter(Integer nullStringResId)
    {
        super(TextUtils.priceFormatter, nullStringResId);
    }

    public PriceFormatter(String nullString)
    {
        super(TextUtils.priceFormatter, nullString);
    }

    @Override
    public String getString(Context context, Double value)
    {
        return super.getString(context, value) + " " + SettingCore.getDefaultCurrency();
    }
}
