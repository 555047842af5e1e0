/*
 * Returns a new date-time whose chosen fields are replaced from this part.
 */
package cz.solmetro.amber.common.date;

public interface DateTimePart {

    DateTime changedDateTime(DateTime dateTime) throws Exception;
}
