/*
 * Collects optional blob query criteria in public fields and turns them into a clause array for a
 * DAO query. getFilter puts the base class clauses first. Then come paired single-value and list
 * criteria for type, parent, sync state and subtype, plus state and content state. The sorting
 * clause comes last.
 */
package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;

import java.util.List;
import java.util.UUID;

public class BlobFilter extends DaoFilterBase {

	public EntityState state;
	public UUID typeId;
	public UUID parentId;
	public UUID subTypeId;
	public Blob.BlobContentState contentState;
	public Blob.SyncState syncState;
	public List<Blob.SyncState> syncStates;
	public List<UUID> typeIds;
	public List<UUID> parentIds;
	public List<UUID> subTypeIds;
	
	/**
	 * getDefaultSorting returns null, so a new filter's last clause entry is null until a caller
	 * assigns a sort such as getSortingByCreatedDateDesc.
	 */
	public SortingClause sorting = BlobFilter.getDefaultSorting();
	
	/**
	 * Each single-value field and its list counterpart feed separate clauses on the same column,
	 * so both can be set at once.
	 */
	public IClause[] getFilter() {
		return new IClause[]{
				new ClauseCollection(super.getFilter()),
				new EqualFilter("state", this.state),
				new EqualFilter("type_id", this.typeId),
				new InFilter("type_id", this.typeIds),
				new EqualFilter("parent_id", this.parentId),
				new InFilter("parent_id", this.parentIds),
				new EqualFilter("sync_state", this.syncState),
				new InFilter("sync_state", this.syncStates),
				new EqualFilter("subtype_id", this.subTypeId),
				new InFilter("subtype_id", this.subTypeIds),
				new EqualFilter("content_state", this.contentState),
				sorting
		};
	}
	
	public static SortingClause getDefaultSorting() {
		return null;
	}
	
	/**
	 * Orders blobs by date_created with the newest first.
	 */
	public static SortingClause getSortingByCreatedDateDesc() {
		return new SortingClause("date_created", SortingDirection.DESC);
	}
}
