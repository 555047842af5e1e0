/*
 * Formats an SfaTime by converting it to a Date and applying the default-style time format of the
 * default locale, built anew on each call; a null value gets the base class's null text.
 */
package cz.solmetro.amber.formatters;

import android.content.Context;

import cz.solmetro.amber.entities.SfaTime;

import java.text.SimpleDateFormat;

public class SfaTimeFormatter extends NullableStringFormatterBase<SfaTime>
{
    public SfaTimeFormatter()
    {
    }

    public SfaTimeFormatter(String nullString)
    {
        super(nullString);
    }

    public SfaTimeFormatter(Integer nullStringResId)
    {
        super(nullStringResId);
    }

    @Override
    public String getString(Context context, SfaTime value)
    {
        return SimpleDateFormat.getTimeInstance().format(value.toDate());
    }
}
