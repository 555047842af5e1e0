/*
 * Restricts business case optimizations to one business case on top of the base clauses; sorting
 * starts out null.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class BusinessCaseOptimizationFilter extends DaoFilterBase  {

	public UUID businessCaseId;
	public SortingClause sorting;

	public BusinessCaseOptimizationFilter() {
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("business_case_id", this.businessCaseId),
				this.sorting
		};
	}

	/**
	 * The null default leaves the sorting entry in getFilter null until a caller sets it.
	 */
	public SortingClause getDefaultSorting() {
		return null;
	}

}
