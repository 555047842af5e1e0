/*
 * Formats only the time of day of an entity's date with Android DateUtils. The context lets the
 * 12- or 24-hour style follow the device setting.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;
import android.text.format.DateUtils;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;

import java.util.Date;

public final class TimeString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> value;

    public TimeString(final Value<Context> context, final Function<ENTITY, Date> value) {
        this.context = context;
        this.value = value;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final int flags = DateUtils.FORMAT_SHOW_TIME;
        // The date must not be null. Its milliseconds are formatted in the device's default time
        // zone.
        return DateUtils.formatDateTime(this.context.value(), this.value.apply(entity).getTime(), flags);
    }
}
