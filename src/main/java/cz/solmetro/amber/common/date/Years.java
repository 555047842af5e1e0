/*
 * An amount of years added to YEAR; a leap day clamps to the last day of February in other years.
 */
package cz.solmetro.amber.common.date;

import java.util.Calendar;

public final class Years extends CalendarDateTimeValue {

  public Years(int years) {
    super(years, Calendar.YEAR);
  }
}
