/*
 * Formats the time between two entity dates as hours and minutes, using short unit strings from
 * resources. Both dates are cut to the whole minute before subtracting, so seconds never change
 * the count.
 */
package cz.solmetro.amber.ui.base.controls.text;

import android.content.Context;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.R;
import cz.solmetro.amber.Value;

import java.util.Calendar;
import java.util.Date;

public final class DurationString<ENTITY> implements Function<ENTITY, String> {
    private final Value<Context> context;
    private final Function<ENTITY, Date> from;
    private final Function<ENTITY, Date> to;

    public DurationString(final Value<Context> context, final Function<ENTITY, Date> from,
            final Function<ENTITY, Date> to) {
        this.context = context;
        this.from = from;
        this.to = to;
    }

    @Override
    public String apply(final ENTITY entity) throws Exception {
        final Calendar tmp = Calendar.getInstance();
        tmp.setTime(this.to.apply(entity));
        tmp.set(Calendar.MILLISECOND, 0);
        tmp.set(Calendar.SECOND, 0);

        // Example: from 10:15:50 and to 11:40:10 become 10:15 and 11:40, which is 85 minutes, so
        // hours is 1 and mins is 25.
        final long diffMin = (this.toTimeWOSec(this.to.apply(entity)) - this.toTimeWOSec(this.from.apply(entity))) / 60000;
        final long mins = diffMin % 60;
        final long hours = diffMin / 60;

        String text = "";

        // With at least one hour, a zero minute part is left out; otherwise minutes follow after a
        // no-break space. Under one hour, only minutes are printed, so equal times give 0 minutes.
        if (hours > 0) {
            text += hours + this.context.value().getString(R.string.hours_short);
            if (mins > 0) {
                text += "\u00A0" + mins + this.context.value().getString(R.string.minutes_short);
            }
        }
        else {
            text += mins + this.context.value().getString(R.string.minutes_short);
        }

        return text;
    }

    /**
     * Uses the default calendar's time zone. Clearing seconds and milliseconds makes both values
     * whole minutes, so the division by 60000 is exact.
     */
    private long toTimeWOSec(final Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }
}
