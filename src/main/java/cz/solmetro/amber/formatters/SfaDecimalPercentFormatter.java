/*
 * Formats an SfaDecimal with the same TextUtils.priceFormatter used by the price formatters and
 * appends " %". The value is not scaled, so whatever the pattern prints is followed by the percent
 * sign.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.utils.TextUtils;

public class SfaDecimalPercentFormatter extends SfaDecimalFormatter
{
    public SfaDecimalPercentFormatter()
    {
        this((Integer) null);
    }

    public SfaDecimalPercentFormatter(Integer nullStringResId)
    {
        super(TextUtils.priceFormatter, nullStringResId);
    }

    public SfaDecimalPercentFormatter(String nullString)
    {
        super(TextUtils.priceFormatter, nullString);
    }

    @Override
    public String getString(Context context, SfaDecimal value)
    {
        return super.getString(context, value) + " %";
    }
}
