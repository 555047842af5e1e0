package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerComplaintItemFilter extends DaoFilterBase {

	public UUID complaintId;
	public UUID skuId;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("customer_complaint_id", complaintId), 
				new EqualFilter("sku_id", skuId), 
				new EqualFilter("state", state), 
				sorting, 
			};
	}

	public SortingClause getDefaultSorting() {
		return null;
	}
}
