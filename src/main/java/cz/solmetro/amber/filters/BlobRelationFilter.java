/*
 * Builds equality clauses on blob_id, related_entity_type and state from public fields, followed
 * by the sorting clause. It implements IDaoFilter directly, so no base class clauses are added.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class BlobRelationFilter implements IDaoFilter {

	public EntityState state;
	public String entityType;
	public UUID blobId;
	
	/**
	 * Defaults to null, so the last array entry stays null unless a caller sets sorting.
	 */
	public SortingClause sorting = BlobRelationFilter.getDefaultSorting();
	
	public IClause[] getFilter() {
		return new IClause[]{
				new EqualFilter("blob_id", this.blobId),
				new EqualFilter("related_entity_type", this.entityType),
				new EqualFilter("state", this.state),
				sorting
		};
	}
	
	public static SortingClause getDefaultSorting() {
		return null;
	}
}
