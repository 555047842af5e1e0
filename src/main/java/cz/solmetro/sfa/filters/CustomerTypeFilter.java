/*
 * Filters customer types by code, state and parent, with isRoot mapped to a NullableFilter on
 * parent_id alongside an equality on parentId.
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

public class CustomerTypeFilter implements IDaoFilter
{
    public SortingClause sorting = getDefaultSorting();

    public EntityState state;

    public UUID parentId;

    public Boolean isRoot;

    public String code;


    @Override
    public IClause[] getFilter()
    {
        // Each field becomes its own clause whatever its value, and code is compared by equality
        // rather than by pattern.
        return new IClause[] {
            new EqualFilter("code", this.code),
            new EqualFilter("state", this.state),
            new NullableFilter("parent_id", this.isRoot),
            new EqualFilter("parent_id", this.parentId) };
    }

    public static SortingClause getDefaultSorting()
    {
        return CustomerTypeFilter.getSortingByName();
    }

    public static SortingClause getSortingByName()
    {
        // Orders by name ascending through LocalizedColumnSorting; getDefaultSorting only
        // delegates here, so both return a fresh clause on each call.
        return new LocalizedColumnSorting("name", SortingDirection.ASC);
    }

}
