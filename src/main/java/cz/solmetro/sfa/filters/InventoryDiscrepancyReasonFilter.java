/*
 * Builds clauses for finding inventory discrepancy reasons by id, code, name and state, after the
 * base clauses and before a name-ascending sort. When an inventory id is given, a subquery
 * restricts reason ids to those linked to that inventory in the assigned-reason table, using that
 * entity's database DAO.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.InventoryAssignedDiscrepancyReason;

import java.util.UUID;

public class InventoryDiscrepancyReasonFilter extends DaoFilterBase {

	public UUID uid;
	public UUID inventoryId;
	public String code;
	public String name;
	public EntityState state;
	public SortingClause sorting = getDefaultSorting();

	@Override
	public IClause[] getFilter() {
		return new IClause[] { 
				new ClauseCollection(super.getFilter()),
				new EqualFilter("id", uid),
				new EqualFilter("code", code),
				new EqualFilter("name", name),
				new EqualFilter("state", state), 
				inventoryId == null ? null : new SubQueryFilter<>("id",
						SfaApp.getInstance().getDao(InventoryAssignedDiscrepancyReason.class).getDbDao(),
						"discrepancy_reason_id", 
						new FilterClause[] { new EqualFilter("inventory_id", inventoryId) }),
				sorting, 
		};
	}

	public static SortingClause getDefaultSorting() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}
