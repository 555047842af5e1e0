/*
 * Builds the query clauses for SKU categories. It matches state, parent, type or a type list, and
 * can exclude one type. It also selects root entries through the parent column and matches the
 * order and movement flags. The caller chooses the sort, often from the static helpers, which
 * offer name or position-then-name sorts in either direction.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.InFilter;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NotEqualFilter;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.List;
import java.util.UUID;

public class SkuCategoryFilter implements IDaoFilter
{
	public EntityState state;
	public UUID parentId;
	public UUID typeId;
	public UUID exceptTypeId;
	public Boolean isRoot;
	public List<UUID> typeIds;
	public Boolean isForOrder;
	public Boolean isForMovement;
	public SortingClause sorting;

	@Override
	public IClause[] getFilter()
	{
		// type_id can be narrowed in three ways at once: by the exact typeId, by excluding
		// exceptTypeId, and by membership in typeIds. parentId and isRoot both act on parent_id.
		return new IClause[] {
			new EqualFilter("state", state),
			new EqualFilter("parent_id", parentId),
			new EqualFilter("type_id", typeId),
			new NotEqualFilter("type_id", exceptTypeId),
			new NullableFilter("parent_id", isRoot),
		    new InFilter("type_id", typeIds),
		    new EqualFilter("is_for_order", isForOrder),
		    new EqualFilter("is_for_movement", isForMovement),
			sorting
		};
	}

	/**
	 * Uses LocalizedColumnSorting on name. getSortByNameDesc differs only in direction.
	 */
	public static SortingClause getSortByName()
	{
		return new LocalizedColumnSorting("name", SortingDirection.ASC);
	}

	public static SortingClause getSortByNameDesc()
	{
		return new LocalizedColumnSorting("name", SortingDirection.DESC);
	}

	/**
	 * Sorts by position first and then by name, both ascending, with the false flag for position
	 * and the true flag for name passed through to SortingClause.
	 */
	public static SortingClause getSortByPositionName()
	{
		return new SortingClause("position", SortingDirection.ASC, false, "name", SortingDirection.ASC, true);
	}
	
	/**
	 * Same columns and flags as getSortByPositionName, with both directions descending.
	 */
	public static SortingClause getSortByPositionNameDesc()
	{
		return new SortingClause("position", SortingDirection.DESC, false, "name", SortingDirection.DESC, true);
	}
}
