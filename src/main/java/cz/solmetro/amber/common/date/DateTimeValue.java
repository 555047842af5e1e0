/*
 * An integer amount that can also shift a date-time by itself in its unit.
 */
package cz.solmetro.amber.common.date;

import cz.solmetro.amber.common.Value;

public interface DateTimeValue extends Value<Integer> {

    DateTime shiftedDateTime(DateTime dateTime) throws Exception;
}
