/*
 * An instant that is also a Date value. It changes only by handing itself to a part, an amount or
 * a segment, which replaces fields, shifts it, or finds the nearest occurrence.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

import java.util.Date;

public interface DateTime extends Value<Date>, Comparable<DateTime> {

    DateTime changedDateTime(DateTimePart part) throws Exception;
    DateTime shiftedDateTime(DateTimeValue value)  throws Exception;
    DateTime previuos(DateTimeSegment segment) throws Exception;
    DateTime next(DateTimeSegment segment) throws Exception;
}
