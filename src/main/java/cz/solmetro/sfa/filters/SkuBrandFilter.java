/*
 * Collects brand criteria in public fields and turns them into one clause array. Name can be
 * required or excluded, and matches exist for state, parent and type, either one type or a list.
 * Root-only selection works through the parent column, and the sort is supplied by the caller.
 * getSortByName offers a ready name sort for the sorting field.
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

public class SkuBrandFilter  implements IDaoFilter
{
    public UUID parentUid;

    public EntityState state;

    public String name;

    public String excludeName;

    public Boolean isRoot;

    public UUID typeId;

    public List<UUID> typeIds;

    /**
     * The caller supplies this sort, and it is placed last in the array as it stands. It may be
     * null or the result of getSortByName.
     */
    public SortingClause sorting;

    @Override
    public IClause[] getFilter() {
        // Two clauses act on parent_id, the exact parentUid match and the isRoot check. Two act on
        // type_id, the single typeId and the typeIds list. Setting both fields of a pair adds both
        // clauses together.
        return new IClause[] {
                new EqualFilter("name", name),
                new NotEqualFilter("name", excludeName),
                new EqualFilter("state", state),
                new EqualFilter("parent_id", parentUid),
                new EqualFilter("type_id", typeId),
                new InFilter("type_id",typeIds),
                new NullableFilter("parent_id", isRoot),
                sorting
        };
    }

    /**
     * Sorts ascending by name through LocalizedColumnSorting instead of a plain SortingClause.
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}
