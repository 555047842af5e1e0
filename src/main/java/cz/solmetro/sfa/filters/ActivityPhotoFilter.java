/*
 * Blob filter for activity photos that rebuilds the inherited BlobFilter clauses itself instead of
 * calling super.getFilter(), adding an optional restriction to one customer.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.filters.BlobFilter;

import java.util.UUID;

public class ActivityPhotoFilter extends BlobFilter {

	public UUID customerUid;

	@Override
	public IClause[] getFilter() {
		// The customer clause is raw SQL limiting parent_id to ids of tblActivitySfa rows whose
		// customer_id equals the quoted UUID string; without customerUid the slot is null.
		return new IClause[] {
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
				this.customerUid != null ? new RawFilter("parent_id IN (SELECT id FROM tblActivitySfa WHERE customer_id = '" + this.customerUid + "')") : null,
				this.sorting
				};
	}

}
