/*
 * Filters blob types by state and by whether client_file_persistence is null, with no sorting
 * clause and no base class clauses.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.entities.EntityState;

public class BlobTypeFilter implements IDaoFilter {

	public EntityState state;
	/**
	 * Boxed so it can stay null as well as true or false.
	 */
	public Boolean isClientFilePersistenceNull;
	
	public IClause[] getFilter() {
		return new IClause[]{
				new EqualFilter("state", state),
				new IsNullFilter("client_file_persistence", this.isClientFilePersistenceNull)
		};
	}
}
