package cz.solmetro.sfa.entities;

import cz.solmetro.amber.dao.DaoProvider;
import cz.solmetro.amber.entities.CalendarDay;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.filters.CalendarDayFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * A delivery date with default settings and business-logic.
 */
public final class InitialDeliveryDate implements DeliveryDate {

	private final DaoProvider dao;
	private final SfaDate from;
	
	/**
	 * from is the start date; the result counts working days after it, never including it.
	 */
	public InitialDeliveryDate(DaoProvider dao, SfaDate from) {
		this.dao = dao;
		this.from = from;
	}
	
	@Override
	public SfaDate date() throws Exception {
		
		// Check setting for number of working days for order delivery date.
		int initDays = Setting.getInitialNumberOfWorkingDaysForOrdersDeliveryDate();
		// Zero or negative means no lead time, so the start date is returned unchanged.
		if (initDays < 1) 
			return from;
		
		// Load holidays for given country.
		CalendarDayFilter holidaysFilter = new CalendarDayFilter();
		holidaysFilter.CountryId = Setting.getAppCountryId();
		holidaysFilter.IsHoliday = true;
		// Only holidays from the start date on can affect the result.
		holidaysFilter.fromDateOrSame = from;
		Set<String> holidays = new HashSet<String>();
		for (CalendarDay day: dao.getDao(CalendarDay.class).getByFilter(holidaysFilter)) {
			// Dates compare by their string form, so holidays and candidate days must format
			// identically.
			String date = day.getCalendarDate().toString();
			if (holidays.contains(date) == false)
				holidays.add(date);
		}

		// Travel through the calendar till we get the number of working days and no holidays.
		SfaDate currentDe = from;
		// Example: initDays 2 and from on a Friday gives the next Tuesday, skipping the weekend,
		// or later if Monday or Tuesday is a holiday.
		while (initDays > 0) {
			currentDe = currentDe.addDays(1);
			if (SfaDate.isWeekend(currentDe))
				continue;
			if (holidays.contains(currentDe.toString()))
				continue;
			initDays--;
		}
			
		return currentDe;	
	}
}
