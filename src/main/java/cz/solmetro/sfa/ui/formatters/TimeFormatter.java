/*
 * Turns an SfaDecimal time value into clock text. The value is truncated to an int, wrapped in
 * SfaTime, and then formatted either as fixed 24-hour "HH:mm" when SfaConfig.enforce24hTimeFormat
 * is set, or in the locale's short time style otherwise. hasValue adds a check for -1 on top of
 * the base class check.
 */
package cz.solmetro.sfa.ui.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.SfaTime;
import cz.solmetro.amber.formatters.NullableStringFormatterBase;
import cz.solmetro.sfa.config.SfaConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TimeFormatter extends NullableStringFormatterBase<SfaDecimal>
{
    public TimeFormatter()
    {
    }

    public TimeFormatter(String nullReplacemnt)
    {
        super(nullReplacemnt);
    }

    public TimeFormatter(Integer nullReplacemntResId)
    {
        super(nullReplacemntResId);
    }

    @Override
    public boolean hasValue(SfaDecimal value)
    {
        // Treats -1 as an additional no-value marker on top of the base rule.
        return super.hasValue(value) && value != null && !value.equals(-1);
    }

    @Override
    public String getString(Context context, SfaDecimal value)
    {
        // intValue drops any fractional part before the SfaTime conversion.
        SfaTime time = new SfaTime(value.intValue());
        DateFormat timeFormat;
        // The flag is read on every call, so changing it takes effect on the next format.
        if (SfaConfig.enforce24hTimeFormat)
        {
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        else
        {
            timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        }
        return timeFormat.format(time.toDate());
    }
}
