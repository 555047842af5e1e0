package cz.solmetro.amber.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;

import java.util.List;
import java.util.UUID;

/**
 * Matches permission assignments by user, by permission and by a single org unit id or a list of
 * them. Although it extends DaoFilterBase, getFilter does not include super.getFilter(), so no
 * base class clauses are added.
 */
public class PermissionAssignmentFilter extends DaoFilterBase {

	public UUID userId;
	public UUID orgUnitId;
	public List<UUID> orgUnitIds;
	public UUID permissionId;

	public IClause[] getFilter() {
		return new IClause[]{
			new EqualFilter("user_id", this.userId),
			new EqualFilter("org_unit_id", this.orgUnitId),
			new InFilter("org_unit_id", this.orgUnitIds),
			new EqualFilter("permission_id", this.permissionId),
		};
	}
}
