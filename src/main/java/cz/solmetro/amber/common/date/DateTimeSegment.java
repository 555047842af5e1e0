/*
 * Finds the nearest matching date-time at or before, or at or after, a given one.
 */
package cz.solmetro.amber.common.date;

public interface DateTimeSegment {

  DateTime before(DateTime dateTime) throws Exception;
  DateTime after(DateTime dateTime) throws Exception;
}
