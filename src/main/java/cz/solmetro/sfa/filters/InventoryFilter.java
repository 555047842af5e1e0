/*
 * Turns inventory search criteria into query clauses: exact id, store type and state, a name
 * pattern, a validity window, validity on a single date, membership in an org unit set, and
 * customer scope. isEmpty reports whether the subset of criteria it checks still holds its
 * starting values.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterUtils;
import cz.solmetro.amber.dao.queryclauses.GreaterThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.IsNullFilter;
import cz.solmetro.amber.dao.queryclauses.LessThanOrEqualFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.RawFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Inventory;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class InventoryFilter extends DaoFilterBase implements Serializable {

	private static final long serialVersionUID = 4081172295399528682L;

	public UUID uid;
	public UUID storeTypeId;
	public EntityState state;
	public String name;
	public SfaDate from;
	public SfaDate to;
	public List<UUID> orgUnitIds;
	public SfaDate validForDate;
	public UUID customerIdInScope;
	public SortingClause sorting = getDefaultSorting();

	public static SortingClause getDefaultSorting() {
		return null;
	}

	@Override
	public IClause[] getFilter() {
		return new IClause[] {
				new ClauseCollection(super.getFilter()),
				new EqualFilter("id", uid),
				new EqualFilter("store_type_id", storeTypeId),
				new EqualFilter("state", state),
				new LikeFilter("name", name), 
				new GreaterThanOrEqualFilter("valid_from", from),
				new LessThanOrEqualFilter("valid_to", to), 
				validForDate == null ? null : new LessThanOrEqualFilter("valid_from", validForDate), 
				validForDate == null ? null : new OrFilter(new IsNullFilter("valid_to"), new GreaterThanOrEqualFilter("valid_to", validForDate)),
				new RawFilter("(EXISTS (SELECT 1 FROM tblOrgUnitSetMember"
						+ " WHERE (entity_set_id = area_scopes_id AND org_unit_id IN ("
						+ FilterUtils.getInFilterValues(orgUnitIds) + " ))) )"),
				new CustomerScopeDefinitionFilterClause("id", SfaApp.getInstance().getServerType(Inventory.class), SfaApp.getInstance().getDao(Customer.class).load(customerIdInScope)),
				sorting
		};
	}
	
	/**
	 * Requires state to be Active rather than null, and does not look at name, validForDate,
	 * orgUnitIds or customerIdInScope; sorting is compared by reference, and since the default is
	 * null only an unset sorting counts.
	 */
	public boolean isEmpty() {
		return uid == null
				&& storeTypeId == null
				&& state == EntityState.Active 
				&& from == null
				&& to == null
				&& sorting == getDefaultSorting();
	}
}
