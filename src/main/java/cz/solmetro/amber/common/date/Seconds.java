/*
 * An amount of seconds added to SECOND, carrying into minutes and hours.
 */
package cz.solmetro.amber.common.date;

import java.util.Calendar;

public final class Seconds extends CalendarDateTimeValue {

  public Seconds(int seconds) {
    super(seconds, Calendar.SECOND);
  }
}
