/*
 * Adapts a DateTime, a Calendar or a plain Date into one Value of Date. Each source is wrapped in
 * a Value that is read only when value() is called. Nothing is copied, so later changes to a
 * Calendar or DateTime source show up on the next read.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

import java.util.Calendar;
import java.util.Date;

public final class DateValue implements Value<Date> {

    private final Value<Date> date;

    public DateValue(DateTime dateTime) {
        this(new Value<Date>() {
            @Override
            public Date value() throws Exception {
                return dateTime.value();
            }
        });
    }

    public DateValue(Calendar calendar) {
        this(new Value<Date>() {
            @Override
            public Date value() throws Exception {
                // Calendar.getTime builds a new Date on each call from the calendar's current
                // fields.
                return calendar.getTime();
            }
        });
    }

    public DateValue(Date date) {
        this(new Value<Date>() {
            @Override
            public Date value() throws Exception {
                return date;
            }
        });
    }

    private DateValue(Value<Date> date) {
        this.date = date;
    }

    @Override  // Value
    public Date value() throws Exception {
        return date.value();
    }
}
