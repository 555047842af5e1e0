/*
 * Narrows business cases by customer, org unit, type and result reason on top of the DaoFilterBase
 * clauses, followed by the sorting clause.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;

import java.util.UUID;

public class BusinessCaseFilter extends DaoFilterBase {

	public UUID customerId;
	public UUID orgUnitId;
	public SortingClause sorting;
	public UUID typeId;
	public UUID resultReasonId;

	public BusinessCaseFilter() {
		this.sorting = getDefaultSorting();
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("customer_id", this.customerId),
				new EqualFilter("org_unit_id", this.orgUnitId),
				new EqualFilter("type_id", this.typeId),
				new EqualFilter("result_reason_id", this.resultReasonId),
				this.sorting
		};
	}

	/**
	 * Returns null, so cases are unsorted unless a caller sets sorting. Because the constructor
	 * calls it, a subclass override would run before that subclass's own field initializers.
	 */
	public SortingClause getDefaultSorting() {
		return null;
	}
}
