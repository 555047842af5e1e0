/*
 * Filters blob subtypes by state, by blob type and by whether client_file_persistence is null.
 * Results are ordered by name unless the caller replaces sorting.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

/**
 * The sorting field is added to getFilter, so it orders the query results.
 */
public class BlobSubTypeFilter implements IDaoFilter {

	public EntityState state;
	public UUID blobTypeId;
	/**
	 * Boxed Boolean passed to IsNullFilter, so it can be true, false or left null.
	 */
	public Boolean isClientFilePersistenceNull;

	/**
	 * getDefaultSorting is an instance method that runs during field initialization, so a subclass
	 * override would run before that subclass's own fields are set.
	 */
	public SortingClause sorting = getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[]{
				new EqualFilter("state", this.state),
				new EqualFilter("blob_type_id", this.blobTypeId),
				new IsNullFilter("client_file_persistence", this.isClientFilePersistenceNull),
				this.sorting
		};
	}
	
	public SortingClause getDefaultSorting() {
		return this.getSortingByName();
	}
	
	public SortingClause getSortingByName() {
		return new SortingClause("name", true);
	}
}
