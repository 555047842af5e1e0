/*
 * Narrows calendar day queries by country, a calendar_date range and the holiday flag, after the
 * base class clauses. Both range ends use the or-equal clauses, so setting from and to to the same
 * SfaDate targets that one date. Sorting has no initializer and stays null unless a caller assigns
 * one, for example getDefaultSorting.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDefinition;
import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public class CalendarDayFilter extends DaoFilterBase {

	public UUID CountryId;
	public SfaDate fromDateOrSame;
	public SfaDate toDateOrSame;
	public Boolean IsHoliday;
	public SortingClause Sorting;
	
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("country_id", CountryId),
				new GreaterThanOrEqualFilter("calendar_date", fromDateOrSame),
				new LessThanOrEqualFilter("calendar_date", toDateOrSame),
				new EqualFilter("is_holiday", IsHoliday),
				Sorting
		};
	}
	
	/**
	 * Orders by calendar_date using SortingDefinition's single-argument form.
	 */
	public static SortingClause getDefaultSorting() {
		return new SortingClause(new SortingDefinition("calendar_date"));
	}
}
