/*
 * Matches rows linking an inventory to a discrepancy reason by either or both ids. Unlike the
 * other DaoFilterBase subclasses here, getFilter returns only these two clauses, with no base
 * clauses and no sorting.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;

import java.util.UUID;

public class InventoryAssignedDiscrepancyReasonFilter extends DaoFilterBase {

	public UUID inventoryId;
	public UUID discrepancyReasonId;
	
	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new EqualFilter("inventory_id", inventoryId),
				new EqualFilter("discrepancy_reason_id", discrepancyReasonId),
		};
	}

}
