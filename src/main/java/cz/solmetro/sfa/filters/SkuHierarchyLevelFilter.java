/*
 * Turns a few optional fields into clauses for querying SKU hierarchy levels, with sorting
 * supplied by the caller, for example from getSortByName.
 */
package cz.solmetro.sfa.filters;

import cz.solmetro.amber.dao.IDaoFilter;
import cz.solmetro.amber.dao.queryclauses.EqualFilter;
import cz.solmetro.amber.dao.queryclauses.IClause;
import cz.solmetro.amber.dao.queryclauses.LocalizedColumnSorting;
import cz.solmetro.amber.dao.queryclauses.NullableFilter;
import cz.solmetro.amber.dao.queryclauses.SortingClause;
import cz.solmetro.amber.dao.queryclauses.SortingDirection;
import cz.solmetro.amber.entities.EntityState;

import java.util.UUID;

public class SkuHierarchyLevelFilter implements IDaoFilter {
    public EntityState state;
    /**
     * ParentId matches one parent, while ParentIsNull goes to a NullableFilter on the same column;
     * setting both adds both clauses.
     */
    public UUID ParentId;
    public Boolean ParentIsNull;
    public String name;
    /**
     * Returned as the last array entry, so leaving it null makes that entry null.
     */
    public SortingClause sorting;

    @Override
    public IClause[] getFilter() {
        return new IClause[]{
                new EqualFilter("state", state),
                new EqualFilter("name", name),
                new EqualFilter("parent_id", ParentId),
                    new NullableFilter("parent_id", ParentIsNull),
                sorting,
        };
    }

    /**
     * Builds a new ascending LocalizedColumnSorting on name on every call.
     */
    public static SortingClause getSortByName() {
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }
}
