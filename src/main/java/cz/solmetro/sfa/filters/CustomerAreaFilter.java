/*
 * Holds an equality query over state, customer and area UIDs, with no sorting and no base-class
 * clauses, because it implements IDaoFilter directly.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class CustomerAreaFilter implements IDaoFilter {

	public UUID customerUid;
	public EntityState state;
	public UUID areaUid;

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// Clauses go state, customer, area, and the array is rebuilt from the fields on each call.
		return new IClause[] { 
				new EqualFilter("state", state), 
				new EqualFilter("customer_uid", customerUid),
				new EqualFilter("area_uid", areaUid),
			};
	}

}
