/*
 * An amount of months added to MONTH; Calendar clamps the day when the target month is shorter.
 */
package cz.solmetro.amber.common.date;

import java.util.Calendar;

public final class Months extends CalendarDateTimeValue {

  public Months(int months) {
    super(months, Calendar.MONTH);
  }
}
