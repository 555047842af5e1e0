/*
 * Builds clauses for listing customer distributors: state equality, LIKE on name, area limits
 * through subqueries on org-unit set members, a quick search over seven columns and a localized
 * name sort.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.DaoFilterBase;
import cz.solmetro.amber.dao.queryclauses.ClauseCollection;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.FilterClause;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LikeFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.OrFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.dao.queryclauses.SubQueryFilter;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.sfa.SfaApp;

import java.util.List;
import java.util.UUID;

public class CustomerDistributorFilter extends DaoFilterBase {
	
	public EntityState state;
	public String nameLike;
	public UUID areaId;
	/**
	 * areaId and areaIds each produce a subquery on area_scopes_id. When the field is null, the
	 * column name passed is null, but the subquery object and its DAO lookup are still built.
	 */
	public List<UUID> areaIds;
	/**
	 * Matched by LikeFilter against name, city, street, code, email, zip and phone inside one
	 * OrFilter; when null, the entry is null.
	 */
	public String quickFilter;
	public SortingClause sorting = getDefaultSorting();

	/*
	 * (non-Javadoc)
	 * @see cz.solmetro.amber.dao.IDaoFilter#getFilter()
	 */
	@Override
	public IClause[] getFilter() {
		// Each subquery keeps distributors whose area_scopes_id equals the entity_set_id of an
		// OrgUnitSetMember row whose org_unit_id is areaId or one of areaIds.
		return new IClause[] { 
				new ClauseCollection(super.getFilter()), 
				new EqualFilter("state", state),
				new LikeFilter("name", nameLike),
				new SubQueryFilter<OrgUnitSetMember>(
						areaId == null ? null : "area_scopes_id", 
						SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(), 
						"entity_set_id", 
						new FilterClause[] { new EqualFilter("org_unit_id", areaId) }),
				new SubQueryFilter<OrgUnitSetMember>(
						areaIds == null ? null : "area_scopes_id", 
						SfaApp.getInstance().getDao(OrgUnitSetMember.class).getDbDao(), 
						"entity_set_id",
						new FilterClause[] { new InFilter("org_unit_id", areaIds) }),
				quickFilter == null ? null : 
					new OrFilter(
							new LikeFilter("name",  quickFilter), 
							new LikeFilter("city",  quickFilter), 
							new LikeFilter("street",  quickFilter), 
							new LikeFilter("code",  quickFilter), 
							new LikeFilter("email",  quickFilter), 
							new LikeFilter("zip",  quickFilter), 
							new LikeFilter("phone",  quickFilter)),
				sorting, };
	}

	public static SortingClause getDefaultSorting() {
		return getSortByName();
	}

	public static SortingClause getSortByName() {
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}
}
