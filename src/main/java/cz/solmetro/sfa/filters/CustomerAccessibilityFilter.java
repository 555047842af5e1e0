/*
 * Holds an equality query on code and state and, being Serializable, can be passed where
 * serialized objects are required.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.entities.EntityState;

import java.io.Serializable;

public class CustomerAccessibilityFilter implements Serializable, IDaoFilter {

	private static final long serialVersionUID = -3892961380011728368L;
	public String Code;
	public EntityState State;

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// A fresh array is built on each call, so field changes made after one call show up in the
		// next query.
		return new IClause[] {
				new EqualFilter("code", Code),
				new EqualFilter("state", State), };
	}

}
