/*
 * Extends the base DAO filter's clauses with exact matches on business case and activity ids,
 * wrapping the inherited clauses in one ClauseCollection entry.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class ActivityBusinessCaseFilter extends DaoFilterBase {
	public UUID businessCaseId;
	public UUID activityId;

	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("business_case_id", this.businessCaseId),
				new EqualFilter("activity_id", this.activityId),
				sorting
				};
	}

	/**
	 * Instance method returning null, so the sorting slot stays empty unless a caller assigns a
	 * clause.
	 */
	public SortingClause getDefaultSorting() {
		return null;
	}
}
