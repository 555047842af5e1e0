/*
 * Builds clauses selecting activity business targets, optionally limited to one customer's
 * activities.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class ActivityBusinessTargetFilter implements IDaoFilter {
	public UUID activityId;
	public UUID businessTargetId;
	public EntityState state;
	public Boolean isFulfilled;
	public UUID customerId;

	@Override
	public IClause[] getFilter() {
		// The customer restriction is raw SQL: an EXISTS subquery over tblActivitySfa linking id
		// to activity_id and comparing customer_id with the UUID's string form in quotes; with no
		// customerId the slot is null.
		return new IClause[]{
				new EqualFilter("activity_id", activityId),
				new EqualFilter("business_target_id", businessTargetId),
				new EqualFilter("state", state),
				new EqualFilter("marked_as_fulfilled", isFulfilled),
				this.customerId == null ? null :
					new RawFilter("(EXISTS (SELECT 1 FROM tblActivitySfa WHERE id=activity_id AND customer_id= '" + this.customerId + "'))")
				};
	}



}
