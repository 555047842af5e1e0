/*
 * Filters phase change log entries of business cases by case, phase, activity and exact valid_to
 * date after the base clauses, with an optional sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.SfaDate;

import java.util.UUID;

public class BusinessCasePhaseChangeLogFilter extends DaoFilterBase  {

	public UUID businessCaseId;
	public UUID phaseId;
	public UUID activityId;
	/**
	 * Compared for equality, not used as a range bound, so it matches only entries whose valid_to
	 * is exactly this date.
	 */
	public SfaDate validTo;
	public SortingClause sorting;

	public BusinessCasePhaseChangeLogFilter() {
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("business_case_id", this.businessCaseId),
				new EqualFilter("phase_id", this.phaseId),
				new EqualFilter("activity_id", this.activityId),
				new EqualFilter("valid_to", this.validTo),
				this.sorting
		};
	}

	/**
	 * Null, so entries come back without ordering unless a caller assigns sorting.
	 */
	public SortingClause getDefaultSorting() {
		return null;
	}

}
