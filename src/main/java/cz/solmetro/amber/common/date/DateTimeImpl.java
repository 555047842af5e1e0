/*
 * Holds a fixed Date and carries out each DateTime operation by passing itself to the given part,
 * amount or segment. That object builds and returns a new DateTimeImpl, and this instance is never
 * changed. Comparison, equality and hashing use the wrapped Date.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeImpl implements DateTime {

    private final Value<Date> date;

    public DateTimeImpl() {
        this(new Date());
    }

    public DateTimeImpl(Calendar calendar) {
        // The calendar's time is read once here, so later changes to that Calendar do not affect
        // this object.
        this(calendar.getTime());
    }

    public DateTimeImpl(Date date) {
        this(new Value<Date>() {
            @Override
            public Date value() throws Exception {
                // The Date reference is kept and returned as is, not copied, so it must not be
                // changed after construction.
                return date;
            }
        });
    }

    private DateTimeImpl(Value<Date> date) {
        this.date = date;
    }

    @Override // DateTime
    public Date value() throws Exception {
        return date.value();
    }

    @Override // DateTime
    public DateTime changedDateTime(DateTimePart part) throws Exception {
        // The part decides which fields change, so this class needs no knowledge of dates versus
        // times of day.
        return part.changedDateTime(this);
    }

    @Override // DateTime
    public DateTime shiftedDateTime(DateTimeValue value) throws Exception {
        return value.shiftedDateTime(this);
    }

    @Override // DateTime
    public DateTime previuos(DateTimeSegment segment) throws Exception {
        // The segment finds the nearest match at or before this instant. For example, TimeOnly
        // moves back one day when its time of day is later than this one's.
        return segment.before(this);
    }

    @Override // DateTime
    public DateTime next(DateTimeSegment segment) throws Exception {
        return segment.after(this);
    }

    @Override // Comparable
    public int compareTo(DateTime dateTime) {
        try {
            // Exceptions from reading either value are wrapped in RuntimeException because
            // Comparable cannot declare checked ones.
            return value().compareTo(dateTime.value());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        try {
            // Only another DateTimeImpl can be equal, while compareTo accepts any DateTime. So
            // compareTo returning 0 does not imply equals.
            return obj != null && obj instanceof DateTimeImpl && value().equals(((DateTimeImpl) obj).value());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int hashCode() {
        try {
            return value().hashCode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        try {
            return String.valueOf(date.value());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
