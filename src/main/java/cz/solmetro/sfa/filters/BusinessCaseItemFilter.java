/*
 * Selects business case items by case, SKU and state after the base clauses, with no sorting by
 * default.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class BusinessCaseItemFilter extends DaoFilterBase  {

	public UUID businessCaseId;
	public EntityState state;
	public SortingClause sorting;
	public UUID skuId;

	public BusinessCaseItemFilter() {
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("business_case_id", this.businessCaseId),
				new EqualFilter("sku_id", this.skuId),
				new EqualFilter("state", this.state),
				this.sorting
		};
	}

	/**
	 * Called by the constructor; the null result leaves sorting unset, so callers must assign
	 * sorting to get ordered results.
	 */
	public SortingClause getDefaultSorting() {
		return null;
	}

}
