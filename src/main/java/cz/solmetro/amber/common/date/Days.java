/*
 * An amount of days added to the day-of-month field, carrying into months and years.
 */
package cz.solmetro.amber.common.date;

import java.util.Calendar;

public final class Days extends CalendarDateTimeValue {

  public Days(int days) {
    super(days, Calendar.DAY_OF_MONTH);
  }
}
